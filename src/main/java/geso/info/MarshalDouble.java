/*
 * Teaches a ksoap2 envelope the xsd double type. register maps that type to Double and this
 * marshal. After that, reading an element parses its text and writing one emits the value's
 * toString().
 */
package geso.info;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/** Lets the SOAP envelope send and read xsd:double values. */
public class MarshalDouble implements Marshal {
	public Object readInstance(XmlPullParser parser, String namespace, String name,
			PropertyInfo expected) throws IOException, XmlPullParserException {
		// A blank or malformed element makes Double.parseDouble throw NumberFormatException out of
		// the read.
		return Double.parseDouble(parser.nextText());
	}

	public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
		// Double.toString uses exponent form for large or tiny values, for example 1.0E7, which is
		// still a valid xsd double.
		writer.text(obj.toString());
	}

	public void register(SoapSerializationEnvelope cm) {
		cm.addMapping(cm.xsd, "double", Double.class, this);
	}
}
