// Stand-in for ksoap2's Marshal: writes (and reads) values of one registered class, e.g. geso.info.MarshalDouble.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface Marshal {
    /** Not used by this stand-in's reply parsing (replies become SoapObject/SoapPrimitive trees). */
    Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException;

    /** Writes the content of a property element whose value is of the registered class. */
    void writeInstance(XmlSerializer writer, Object instance) throws IOException;

    /** Registers this marshal, normally through envelope.addMapping(ns, name, Class, this). */
    void register(SoapSerializationEnvelope envelope);
}
