/*
 * Sends JSON requests to REST services over HTTPS for subclasses and returns the reply as org.json
 * objects. The four protected entry points differ only in body type and certificate handling. Each
 * turns the body into a string and passes it to callRestOperation, which picks the socket factory,
 * sets the headers (including the X-USER and X-PASSWORD credentials) and the connect timeout from
 * OCCMobilityServiceProvider, then branches on POST or GET. POST replies are parsed into a
 * JSONObject or JSONArray, GET replies are wrapped as text under a "response" key, and any status
 * other than 200 gives null.
 */
package com.renriza.at.occapp.framework.io.connectors;

import android.net.Uri;
import android.util.Log;

import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.io.connectors.sslsocketfactories.NoCheckTrustManager;
import com.renriza.at.occapp.framework.io.connectors.sslsocketfactories.SSLContextFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RestServiceConnector {

    /** The logging tag used in the class. */
    private static final String LOG_TAG = SoapServiceConnector.class.getSimpleName();


    /** Header key constant */
    private static final String HEADER_CONTENT_TYPE_KEY = "Content-Type";
    /** Header value constant */
    private static final String HEADER_CONTENT_TYPE_VALUE = "application/json";
    /** Header key constant */
    private static final String HEADER_ENCODING_KEY = "Accept-Encoding";
    /** Header value constant */
    private static final String HEADER_ENCODING_VALUE = "gzip";


    protected <T> T callRestOperationThroughHttps(JSONObject requestBody, Uri requestUrl, boolean isPostRequest, String username, String password) throws IOException, JSONException {
        Log.d(LOG_TAG, "Making REST call over https with certificate validation");
        // Passes the platform default socket factory with checkHostname true, so the no-check
        // factory is never installed.
        return callRestOperation(requestBody.toString(), requestUrl, isPostRequest, username, password, getDefaultSSLSocketFactory(), true, false);
    }

    protected <T> T callRestOperationThroughHttpsWithNoServerCheck(JSONObject requestBody, Uri requestUrl, boolean isPostRequest, String username, String password, boolean checkHostname) throws IOException, JSONException {
        Log.d(LOG_TAG, "Making REST call over https, trusting self-signed certificate");
        // With a null factory, checkHostname alone decides: false installs the no-check factory,
        // true leaves the connection's default factory in place.
        return callRestOperation(requestBody.toString(), requestUrl, isPostRequest, username, password, null, checkHostname, false);
    }

    protected <T> T callRestOperationThroughHttps(JSONArray requestBody, Uri requestUrl, boolean isPostRequest, String username, String password) throws IOException, JSONException {
        Log.d(LOG_TAG, "Making REST call over https with certificate validation");
        // The JSONArray variants set overrideJSONObjectParser, so a POST reply is parsed as a
        // JSONArray. The caller's T must match, or its assignment throws ClassCastException.
        return callRestOperation(requestBody.toString(), requestUrl, isPostRequest, username, password, getDefaultSSLSocketFactory(), true, true);
    }

    protected <T> T callRestOperationThroughHttpsWithNoServerCheck(JSONArray requestBody, Uri requestUrl, boolean isPostRequest, String username, String password, boolean checkHostname) throws IOException, JSONException {
        Log.d(LOG_TAG, "Making REST call over https, trusting self-signed certificate");
        return callRestOperation(requestBody.toString(), requestUrl, isPostRequest, username, password, null, checkHostname, true);
    }

    /**
     * T decides nothing at run time. A POST returns a JSONArray when overrideJSONObjectParser is
     * set and a JSONObject otherwise, a GET always returns a JSONObject, and a non-200 status
     * returns null.
     */
    @SuppressWarnings("unchecked")
    private <T> T callRestOperation(String requestBody, Uri requestUrl, boolean isPostRequest, String username, String password, SSLSocketFactory sslSocketFactory, boolean checkHostname, boolean overrideJSONObjectParser) throws IOException, JSONException {
        T jsonObject = null;
        HttpURLConnection conn;

        URL url = new URL(requestUrl.toString());

            // The cast requires requestUrl to use https; any other scheme makes openConnection
            // return a connection this cast rejects with ClassCastException.
            conn = (HttpsURLConnection) url.openConnection();

            // without server check, trust any server certificate
            if (!checkHostname){
                ((HttpsURLConnection)conn).setSSLSocketFactory(getNoCheckSSLSocketFactory());
            }

            // Runs after the no-check step, so a non-null factory replaces it. The four callers
            // above pass either the default factory with checkHostname true, or null.
            if (sslSocketFactory != null) {
                ((HttpsURLConnection)conn).setSSLSocketFactory(sslSocketFactory);
            }

            if (isPostRequest) {
                ///////////////////////////////////// POST request //////////////////////////////////////////
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // Only the connect timeout is set; setConnectTimeout takes the value in
                // milliseconds.
                conn.setConnectTimeout(OCCMobilityServiceProvider.getInstance().getOperationTimeOut());
                conn.setRequestProperty(HEADER_CONTENT_TYPE_KEY, HEADER_CONTENT_TYPE_VALUE);
                conn.setRequestProperty(HEADER_ENCODING_KEY, HEADER_ENCODING_VALUE);
                conn.setRequestProperty("X-USER", username);
                conn.setRequestProperty("X-PASSWORD", password);

                long startTime = System.currentTimeMillis();
                Log.d(LOG_TAG, "Request goes to: " + conn.getURL());
                Log.d(LOG_TAG, "Request headers: " + conn.getRequestProperties().keySet().toString());
                Log.d(LOG_TAG, "Request: " + requestBody);

                // Make the connection to the rest service and send the operation
                conn.connect();
                // The output stream is opened after connect(). The try/finally that starts here
                // closes it and disconnects even when writing, reading or parsing throws.
                OutputStream os = conn.getOutputStream();
                try {
                // The body is encoded as UTF-8 to match the application/json Content-Type.
                os.write(requestBody.getBytes("UTF-8"));
                Log.d(LOG_TAG, "Sending REST request...");
                Log.d(LOG_TAG, "REST service URL: " + requestUrl);
                Log.d(LOG_TAG, "Request: " + requestBody);

                // Unlike the GET branch, a SocketTimeoutException here is not caught and reaches
                // the caller as an IOException.
                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Get the input stream from the connection
                    InputStream inStream = conn.getInputStream();
                    // Verify if the content is gziped
                    String encoding = conn.getHeaderField("Content-Encoding");
                    // Decompression happens only when Content-Encoding is exactly "gzip", compared
                    // case-sensitively, even though gzip was requested.
                    if (encoding != null && encoding.equals("gzip")) {
                        inStream = new GZIPInputStream(inStream);
                    }
                    BufferedInputStream buffStream = new BufferedInputStream(inStream);

                    long endTime = System.currentTimeMillis();
                    long elapsedTime = endTime - startTime;
                    // Measured from before connect to the moment the reply stream is open, so
                    // reading and parsing the body are not included. The result goes to standard
                    // output.
                    System.out.println("Elapsed time for http/https request/response in milliseconds: " + elapsedTime);

                    // Serialize the response to an object based on the type specified

                    if (overrideJSONObjectParser) {
                        // convertStreamToString appends a newline after every line, which the JSON
                        // parsers accept as whitespace.
                        jsonObject = (T) new JSONArray(convertStreamToString(buffStream));
                    } else {
                        jsonObject = (T) new JSONObject(convertStreamToString(buffStream));
                    }

                } else {
                    Log.d(LOG_TAG, "HTTP ERROR " + responseCode + " : " + conn.getResponseMessage());
                    jsonObject = null;
                }
                } finally {
                    os.close();
                    conn.disconnect();
                }
            } else {
                ///////////////////////////////////// GET request ////////////////////////////////////////
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(OCCMobilityServiceProvider.getInstance().getOperationTimeOut());
                conn.setRequestProperty(HEADER_CONTENT_TYPE_KEY, HEADER_CONTENT_TYPE_VALUE);
                conn.setRequestProperty(HEADER_ENCODING_KEY, HEADER_ENCODING_VALUE);
                conn.setRequestProperty("X-USER", username);
                conn.setRequestProperty("X-PASSWORD", password);

                long startTime = System.currentTimeMillis();

                // Make the connection to the rest service and send the operation
                Log.d(LOG_TAG, "Sending REST request...");
                Log.d(LOG_TAG, "REST service URL: " + requestUrl);
                // A GET sends no body: requestBody is only logged, and overrideJSONObjectParser is
                // ignored in this branch.
                Log.d(LOG_TAG, "Request: " + requestBody);

                int responseCode;
                try {
                    responseCode = conn.getResponseCode();
                } catch (SocketTimeoutException e) {
                    Log.d(LOG_TAG, "Timeout exception!");
                    // A timeout while waiting for the status becomes 408, which takes the error
                    // branch below and returns null.
                    responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                }

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    // Get the input stream from the connection
                    InputStream inStream = conn.getInputStream();
                    // Verify if the content is gziped
                    String encoding = conn.getHeaderField("Content-Encoding");
                    if (encoding != null && encoding.equals("gzip")) {
                        inStream = new GZIPInputStream(inStream);
                    }

                    BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
                    StringBuffer responseBuffer = new StringBuffer();
                    String line;
                    // Lines are joined with no separator, so line breaks in the reply are lost.
                    // The text is decoded with the platform default charset.
                    while ((line = in.readLine()) != null) {
                        responseBuffer.append(line);
                    }
                    inStream.close();

                    long endTime = System.currentTimeMillis();
                    long elapsedTime = endTime - startTime;
                    System.out.println("Elapsed time for http/https request/response in milliseconds: " + elapsedTime);
                    JSONObject ret = new JSONObject();
                    // Every double quote is removed before wrapping. A reply "abc" becomes
                    // {"response":"abc"}, and a JSON object reply loses the quotes around its keys
                    // and strings.
                    String replaced = responseBuffer.toString().replaceAll("\"", "");
                    ret.put("response", replaced);
                    jsonObject = (T) ret;

                } else {
                    Log.d(LOG_TAG, "HTTP ERROR " + responseCode + " : " + conn.getResponseMessage());
                    jsonObject = null;
                }
            }

        return jsonObject;
    }


    /**
     * Method to convert an input stream to string.
     *
     * @param inputStream
     *        The input stream.
     * @return
     *        The string representation of the stream.
     */
    private static String convertStreamToString(InputStream inputStream) throws IOException {
        // No charset is given to InputStreamReader, so the platform default charset decodes the
        // stream.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringbuilder = new StringBuilder();
        String line;
        // Read errors are printed and rethrown to the caller. Errors from close in the finally
        // block are only printed, so they never replace the result or the read error.
        try {
            while ((line = reader.readLine()) != null) {
                stringbuilder.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return stringbuilder.toString();
    }

    private SSLSocketFactory getNoCheckSSLSocketFactory() {
        try {
            // Checked exceptions from building the context are rethrown as RuntimeException, so
            // callers of the entry points see them unchecked rather than as IOException.
            SSLContext sslContext = SSLContextFactory.getSSLContext(new NoCheckTrustManager());
            return sslContext.getSocketFactory();
        } catch (KeyManagementException kme) {
            throw new RuntimeException("Problem getting SSL socket factory", kme);
        } catch (NoSuchAlgorithmException nsae) {
            throw new RuntimeException("Problem getting SSL socket factory", nsae);
        }
    }

    private SSLSocketFactory getDefaultSSLSocketFactory() {
        SSLContext sslContext = null;
        try {
            // SSLContext.getDefault gives the platform's default context, whose socket factory
            // checks server certificates against the system trust store.
            sslContext = SSLContext.getDefault();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sslContext.getSocketFactory();
    }
}
