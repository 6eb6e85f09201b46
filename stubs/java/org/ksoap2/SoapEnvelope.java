/*
 * Stand-in for ksoap2's org.ksoap2.SoapEnvelope: a small working replacement written for this
 * project. It holds the outgoing header elements and body and writes a SOAP 1.1 envelope through
 * an XmlPullParser-style serializer (kxml2). Only what the app uses is here.
 */
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {

    /** SOAP 1.1, the only version this stand-in writes. */
    public static final int VER11 = 110;

    /** Namespace of the SOAP 1.1 envelope elements. */
    static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Elements written, in order, inside soap:Header; null entries are skipped. */
    public Element[] headerOut;

    /** The object written inside soap:Body. */
    protected Object bodyOut;

    /** Only VER11 is written, whatever the version. */
    public SoapEnvelope(int version) {
    }

    /** Writes the whole envelope: soap:Envelope, soap:Header (if any elements), soap:Body. */
    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("soap", ENV_NS);
        writer.startTag(ENV_NS, "Envelope");
        if (headerOut != null && headerOut.length > 0) {
            writer.startTag(ENV_NS, "Header");
            for (Element element : headerOut) {
                if (element != null) {
                    element.write(writer);
                }
            }
            writer.endTag(ENV_NS, "Header");
        }
        writer.startTag(ENV_NS, "Body");
        writeBody(writer);
        writer.endTag(ENV_NS, "Body");
        writer.endTag(ENV_NS, "Envelope");
        writer.flush();
    }

    /** Writes bodyOut; this base class handles a kxml2 Element or plain text. */
    protected void writeBody(XmlSerializer writer) throws IOException {
        if (bodyOut instanceof Element) {
            ((Element) bodyOut).write(writer);
        } else if (bodyOut != null) {
            writer.text(bodyOut.toString());
        }
    }
}
