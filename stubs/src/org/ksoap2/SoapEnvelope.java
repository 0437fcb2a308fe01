// Stand-in for ksoap2's SoapEnvelope: only the members this project calls, plus the SOAP 1.1 framing the transport uses.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {
    /** SOAP 1.1, the only version this project uses. */
    public static final int VER11 = 110;

    /** Namespace of the SOAP 1.1 envelope. */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** XML Schema namespace (for Marshal.register implementations that map xsd types). */
    public String xsd = "http://www.w3.org/2001/XMLSchema";

    /** Elements written into soap:Header. */
    public Element[] headerOut;

    /** The request written into soap:Body. */
    public Object bodyOut;

    /** The parsed reply: the first element of soap:Body, or a SoapFault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** Writes the whole envelope: header elements, then the body. */
    public void write(XmlSerializer out) throws IOException {
        out.setPrefix("soap", ENV);
        out.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        out.setPrefix("xsd", xsd);
        out.startTag(ENV, "Envelope");
        out.startTag(ENV, "Header");
        if (headerOut != null) {
            for (Element header : headerOut) {
                if (header != null) {
                    header.write(out);
                }
            }
        }
        out.endTag(ENV, "Header");
        out.startTag(ENV, "Body");
        writeBody(out);
        out.endTag(ENV, "Body");
        out.endTag(ENV, "Envelope");
    }

    /** Writes the content of soap:Body; subclasses write bodyOut. */
    protected void writeBody(XmlSerializer out) throws IOException {
    }

    /**
     * Reads a reply envelope. bodyIn becomes a SoapFault for a soap:Fault, else what readBody makes of
     * the first element in soap:Body (null when the body is empty).
     */
    public void parse(XmlPullParser in) throws IOException, XmlPullParserException {
        bodyIn = null;
        in.nextTag();
        in.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (in.nextTag() == XmlPullParser.START_TAG) {
            if (ENV.equals(in.getNamespace()) && "Body".equals(in.getName())) {
                if (in.nextTag() == XmlPullParser.START_TAG) {
                    if (ENV.equals(in.getNamespace()) && "Fault".equals(in.getName())) {
                        bodyIn = readFault(in);
                    } else {
                        bodyIn = readBody(in);
                    }
                }
                return;
            }
            skip(in);
        }
    }

    /** Reads the element the parser is on (a start tag) up to its end tag. */
    protected Object readBody(XmlPullParser in) throws IOException, XmlPullParserException {
        skip(in);
        return null;
    }

    private static SoapFault readFault(XmlPullParser in) throws IOException, XmlPullParserException {
        String code = null;
        String message = null;
        while (in.nextTag() == XmlPullParser.START_TAG) {
            if ("faultstring".equals(in.getName())) {
                message = readText(in);
            } else if ("faultcode".equals(in.getName())) {
                code = readText(in);
            } else {
                skip(in);
            }
        }
        return new SoapFault(message != null ? message : code);
    }

    private static String readText(XmlPullParser in) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int event = in.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.TEXT) {
                text.append(in.getText());
            }
        }
        return text.toString().trim();
    }

    /** Skips from a start tag to its matching end tag. */
    protected static void skip(XmlPullParser in) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = in.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", in, null);
            }
        }
    }
}
