// Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE: POSTs an envelope to a URL
// through HttpURLConnection (HttpsURLConnection for https, so the process-wide default SSL socket
// factory and hostname verifier apply) and parses the response into the same envelope.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

    /** If set, call() keeps the request and response documents in requestDump / responseDump. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Sends envelope with the given SOAPAction and extra headers (HeaderProperty) and fills
     * envelope.bodyIn from the response; a SOAP fault is read also from an error response.
     * Returns the response headers.
     */
    public List call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        KXmlSerializer writer = new KXmlSerializer();
        writer.setOutput(buffer, "UTF-8");
        envelope.write(writer);
        writer.flush();
        byte[] request = buffer.toByteArray();
        if (debug) {
            requestDump = new String(request, StandardCharsets.UTF_8);
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // No User-Agent or Accept-Encoding: gzip header is sent and gzip responses are not
        // unpacked, unlike ksoap2's transport.
        connection.setRequestProperty("SOAPAction", soapAction);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        if (headers != null) {
            for (Object header : headers) {
                HeaderProperty property = (HeaderProperty) header;
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
        }
        connection.setFixedLengthStreamingMode(request.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }

        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        byte[] response = new byte[0];
        if (in != null) {
            try (InputStream body = in) {
                response = body.readAllBytes();
            }
        }
        if (debug) {
            responseDump = new String(response, StandardCharsets.UTF_8);
        }
        boolean ok = status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_ACCEPTED;
        String contentType = connection.getContentType();
        boolean xml = response.length > 0 && contentType != null && contentType.contains("xml");
        if (!ok && !xml) {
            // A plain IOException is thrown here, where ksoap2 throws HttpResponseException, which
            // also carries the status code and the response headers.
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        envelope.bodyIn = null;
        if (response.length > 0) {
            KXmlParser parser = new KXmlParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new ByteArrayInputStream(response), null);
            envelope.parse(parser);
        }
        if (!ok && !(envelope.bodyIn instanceof SoapFault)) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }

        List<HeaderProperty> responseHeaders = new ArrayList<HeaderProperty>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    responseHeaders.add(new HeaderProperty(field.getKey(), value));
                }
            }
        }
        return responseHeaders;
    }
}
