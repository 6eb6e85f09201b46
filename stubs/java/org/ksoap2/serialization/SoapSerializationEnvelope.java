/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: a small working
 * replacement written for this project. It writes a SoapObject as the body element
 * <name xmlns="namespace"> with one child element per property; with dotNet the children are in
 * the same namespace (as .asmx services expect), otherwise they are unqualified.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Qualify the property elements with the request's namespace (.NET style). */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        if (!(bodyOut instanceof SoapObject)) {
            super.writeBody(writer);
            return;
        }
        SoapObject request = (SoapObject) bodyOut;
        String ns = request.namespace();
        if (dotNet) {
            // The request element declares the namespace as default; children inherit it.
            writer.setPrefix("", ns);
        }
        writer.startTag(ns, request.name());
        String childNs = dotNet ? ns : "";
        for (int i = 0; i < request.propertyCount(); i++) {
            writer.startTag(childNs, request.propertyName(i));
            Object value = request.propertyValue(i);
            if (value != null) {
                writer.text(value.toString());
            }
            writer.endTag(childNs, request.propertyName(i));
        }
        writer.endTag(ns, request.name());
    }
}
