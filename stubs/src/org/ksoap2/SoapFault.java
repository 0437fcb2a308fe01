// Stand-in for ksoap2's SoapFault: a SOAP fault reply, thrown as an IOException whose message is the faultstring.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    /**
     * ksoap2's SoapFault has no constructor taking the faultstring; it fills its public fault
     * fields by parsing the fault element.
     */
    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
