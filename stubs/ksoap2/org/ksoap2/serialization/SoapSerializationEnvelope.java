/*
 * Part of the stand-in for the ksoap2 library (see org.ksoap2.SoapEnvelope).
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Writes a SoapObject request as the body of a SOAP 1.1 envelope and reads the answer's body
 * back into SoapObjects. No xsi:type or id/root attributes are ever written, so implicitTypes
 * and the adornments setting change nothing here.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean implicitTypes;
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setAddAdornments(boolean addAdornments) {
        // Nothing to do: adornments are never written.
    }

    /**
     * The result: the first property of the answer's response element, or null without one.
     */
    public Object getResponse() {
        // With several properties this returns only the first, where ksoap2 returns them all in a
        // Vector.
        if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0) {
            return ((SoapObject) bodyIn).getProperty(0);
        }
        return null;
    }

    /**
     * With dotNet the parameters are in the method's namespace, as .NET services read them;
     * otherwise they are unqualified.
     */
    public void write(XmlSerializer xml) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        String namespace = request.getNamespace();
        xml.startDocument("UTF-8", null);
        xml.setPrefix("v", ENV);
        xml.startTag(ENV, "Envelope");
        xml.startTag(ENV, "Body");
        xml.setPrefix(dotNet ? "" : "n0", namespace);
        xml.startTag(namespace, request.getName());
        String parameterNamespace = dotNet ? namespace : "";
        for (int i = 0; i < request.getPropertyCount(); i++) {
            Object value = request.getProperty(i);
            xml.startTag(parameterNamespace, request.getPropertyName(i));
            xml.text(value == null ? "" : value.toString());
            xml.endTag(parameterNamespace, request.getPropertyName(i));
        }
        xml.endTag(namespace, request.getName());
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
        xml.endDocument();
    }

    /**
     * Reads the first element of the answer's body into bodyIn. A SOAP fault becomes an
     * IOException with its faultstring. The children of a response, its results, are read as
     * SoapObjects, also when they came back empty.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (parser.nextTag() == XmlPullParser.START_TAG && !"Body".equals(parser.getName())) {
            skip(parser);
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parser.nextTag();
        SoapObject body = new SoapObject(parser.getNamespace(), parser.getName());
        boolean fault = "Fault".equals(body.getName()) && ENV.equals(body.getNamespace());
        readProperties(parser, body, fault);
        if (fault) {
            // ksoap2 instead stores the fault as a SoapFault in bodyIn and throws it from
            // getResponse.
            throw new IOException("SOAP fault: " + body.getProperty("faultstring"));
        }
        bodyIn = body;
    }

    /**
     * Adds each child element of the element the parser stands on to object, and returns the
     * element's text. With leaves, a child without elements of its own is added as its text.
     */
    private String readProperties(XmlPullParser parser, SoapObject object, boolean leaves) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                SoapObject child = new SoapObject(parser.getNamespace(), parser.getName());
                String childText = readProperties(parser, child, true);
                // A leaf is a plain String here, where ksoap2 gives a SoapPrimitive.
                object.addProperty(child.getName(), child.getPropertyCount() > 0 || !leaves ? child : childText);
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return object.getPropertyCount() > 0 ? "" : text.toString();
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        for (int depth = 1; depth > 0; ) {
            int event = parser.next();
            depth += event == XmlPullParser.START_TAG ? 1 : event == XmlPullParser.END_TAG ? -1 : 0;
        }
    }
}
