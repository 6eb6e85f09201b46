/*
 * Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: a small working replacement written
 * for this project. call() serializes the envelope with kxml2's KXmlSerializer, POSTs it through
 * java.net.HttpURLConnection (so the JVM's http.proxyHost/http.proxyPort apply) with the SOAP 1.1
 * headers, keeps the raw answer when debug is set, and throws an IOException for a
 * non-2xx status. The answer is not parsed back into the envelope.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.kxml2.io.KXmlSerializer;
import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {

    /** When true, responseDump keeps the raw XML received. */
    public boolean debug;
    public String responseDump;

    private final String url;
    private final int timeoutMillis = 20000;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        KXmlSerializer serializer = new KXmlSerializer();
        serializer.setOutput(buffer, "UTF-8");
        envelope.write(serializer);
        serializer.flush();
        byte[] request = buffer.toByteArray();
        responseDump = null;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction == null ? "" : soapAction);
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }

            int status = connection.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
            String answer = in == null ? "" : readAll(in);
            if (debug) {
                responseDump = answer;
            }
            if (!ok) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = input.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
