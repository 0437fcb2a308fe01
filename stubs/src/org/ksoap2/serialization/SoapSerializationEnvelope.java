// Stand-in for ksoap2's SoapSerializationEnvelope: only the members this project calls; writes SoapObject requests and reads replies into SoapObject/SoapPrimitive trees.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** When true, property elements are written in the method's namespace, as ASP.NET expects. */
    public boolean dotNet;

    private final Map<Class<?>, Marshal> marshals = new HashMap<>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** Accepted and ignored: replies are read into SoapObject trees whatever the mapping. */
    public void addMapping(String namespace, String name, Class<?> clazz) {
    }

    /** Values of clazz are written with marshal.writeInstance. */
    public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal) {
        marshals.put(clazz, marshal);
    }

    /** The first child of the method's response element (the XResult element), or null when it has none. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        // Only the first child is returned even when the response element has several, whereas
        // ksoap2 returns a Vector of all of them in that case.
        if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0) {
            return ((SoapObject) bodyIn).getProperty(0);
        }
        return null;
    }

    @Override
    protected void writeBody(XmlSerializer out) throws IOException {
        if (bodyOut instanceof SoapObject) {
            SoapObject method = (SoapObject) bodyOut;
            String namespace = method.namespace == null ? "" : method.namespace;
            if (!namespace.isEmpty()) {
                out.setPrefix("n0", namespace);
            }
            out.startTag(namespace, method.name);
            writeProperties(out, method);
            out.endTag(namespace, method.name);
        }
    }

    private void writeProperties(XmlSerializer out, SoapObject object) throws IOException {
        String namespace = dotNet && object.namespace != null ? object.namespace : "";
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.names.get(i);
            Object value = object.values.get(i);
            // No xsi:type attribute is written on property elements, unlike ksoap2, which adds one
            // unless implicitTypes is set.
            out.startTag(namespace, name);
            if (value instanceof SoapObject) {
                writeProperties(out, (SoapObject) value);
            } else if (value != null) {
                Marshal marshal = marshals.get(value.getClass());
                if (marshal != null) {
                    marshal.writeInstance(out, value);
                } else {
                    out.text(value.toString());
                }
            }
            out.endTag(namespace, name);
        }
    }

    /**
     * An element with child elements becomes a SoapObject holding the children in order (named by
     * local name); one with only text a SoapPrimitive; an empty one a SoapObject "anyType" with no
     * properties. Attributes are ignored.
     */
    @Override
    protected Object readBody(XmlPullParser in) throws IOException, XmlPullParserException {
        String namespace = in.getNamespace();
        String name = in.getName();
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = in.next();
            if (event == XmlPullParser.START_TAG) {
                String childName = in.getName();
                Object child = readBody(in);
                if (object == null) {
                    object = new SoapObject(namespace, "anyType");
                }
                object.addProperty(childName, child);
            } else if (event == XmlPullParser.TEXT) {
                text.append(in.getText());
            } else if (event == XmlPullParser.END_TAG) {
                break;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", in, null);
            }
        }
        if (object != null) {
            return object;
        }
        if (text.length() > 0) {
            return new SoapPrimitive(namespace, name, text.toString());
        }
        return new SoapObject(namespace, "anyType");
    }
}
