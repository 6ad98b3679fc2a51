/*
 * Sends one SOAP 1.1 request and returns the decoded response body. There are three entry points,
 * and they differ only in transport security: a plain transport, HTTPS with the platform's default
 * trust and browser-compatible host checks, or HTTPS with a NoCheckTrustManager and every host
 * name accepted. Each entry point hands its socket factory, hostname verifier and optional
 * User-Agent to callSoapOperation, which builds the envelope, registers marshallers and type
 * mappings, picks the transport and sends the call. On the HTTPS paths the factory and verifier
 * become the process-wide HttpsURLConnection defaults only for the duration of the call, under a
 * shared lock, and are then restored.
 */
package com.renriza.at.occapp.framework.io.connectors;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.renriza.at.occapp.framework.io.connectors.exceptions.InvalidSessionException;
import com.renriza.at.occapp.framework.io.connectors.marshallers.MarshalDate;
import com.renriza.at.occapp.framework.io.connectors.marshallers.MarshalDateTime;
import com.renriza.at.occapp.framework.io.connectors.marshallers.MarshalTime;
import com.renriza.at.occapp.framework.io.connectors.sslsocketfactories.NoCheckTrustManager;
import com.renriza.at.occapp.framework.io.connectors.sslsocketfactories.SSLContextFactory;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.KeepAliveHttpsTransportSE;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapServiceConnector
{
    private static final String LOG_TAG = SoapServiceConnector.class.getSimpleName();
    private static final String HTTP_SCHEME = "https";

    /**
     * Timeout handed to both ksoap2 transports, in milliseconds.
     */
    private static final int TIMEOUT = 20000;

    /**
     * Guards the window in which an HTTPS call replaces the global HttpsURLConnection defaults, so
     * two concurrent calls cannot overwrite or restore each other's factory and verifier.
     */
    private static final Object HTTPS_DEFAULTS_LOCK = new Object();

    /**
     * Passes no socket factory, so callSoapOperation uses a plain HttpTransportSE built from the
     * service URI, sends no User-Agent header and leaves the global HTTPS defaults untouched.
     */
    protected <T> T callSoapOperationThroughHttp(Context context, SoapObject requestSoap, Element[] headersOut,
                                                 String namespace, boolean netEnabled, Uri serviceUri,
                                                 String soapAction, Map<String, Class<?>> qnameToClassMap,
                                                 String authorization) throws IOException,
            XmlPullParserException, InvalidSessionException
    {
        return callSoapOperation(requestSoap, headersOut, namespace, netEnabled, serviceUri, soapAction, qnameToClassMap, authorization, null, null, null);
    }

    /**
     * Uses the socket factory of SSLContext.getDefault(), so the server certificate is checked
     * against the platform trust store, and the browser-compatible verifier checks the host name;
     * this is the only entry point that forwards a User-Agent.
     */
    protected <T> T callSoapOperationThroughHttps(Context context, SoapObject requestSoap, Element[] headersOut,
                                                  String namespace, boolean netEnabled, Uri serviceUri,
                                                  String soapAction, Map<String, Class<?>> qnameToClassMap,
                                                  String authorization, String userAgent) throws IOException,
            XmlPullParserException, InvalidSessionException
    {
        Log.d(LOG_TAG, "Making SOAP call over https with certificate validation");

        return callSoapOperation(requestSoap, headersOut, namespace, netEnabled, serviceUri, soapAction, qnameToClassMap, authorization, getDefaultSSLSocketFactory(), userAgent, SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    }

    /**
     * The socket factory is built while the arguments are evaluated, before callSoapOperation
     * runs, so a failure creating it surfaces as the RuntimeException from
     * getNoCheckSSLSocketFactory rather than as an IOException; no User-Agent is sent.
     */
    protected <T> T callSoapOperationThroughHttpsWithNoServerCheck(Context context, SoapObject requestSoap,
                                                            Element[] headersOut, String namespace, boolean netEnabled,
                                                            Uri serviceUri, String soapAction,
                                                            Map<String, Class<?>> qnameToClassMap,
                                                            String authorization) throws IOException,
            XmlPullParserException, InvalidSessionException
    {
        Log.d(LOG_TAG, "Making SOAP call over https, trusting self-signed certificate");

        return callSoapOperation(requestSoap, headersOut, namespace, netEnabled, serviceUri, soapAction, qnameToClassMap, authorization, getNoCheckSSLSocketFactory(), null, SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
    }

    /**
     * qnameToClassMap must not be null, since its entries are iterated unconditionally; headersOut
     * may be null, in which case no SOAP header is set. The result is whatever ksoap2 places in
     * bodyIn, cast unchecked to the caller's T, so a wrong T shows up only as a ClassCastException
     * where the caller uses the value.
     */
    private <T> T callSoapOperation(SoapObject requestSoap, Element[] headersOut, String namespace, boolean netEnabled,
                                    Uri serviceUri, String soapAction, Map<String, Class<?>> qnameToClassMap,
                                    String authorization, javax.net.ssl.SSLSocketFactory sslsf, String userAgent, X509HostnameVerifier verifier) throws IOException,
            XmlPullParserException, InvalidSessionException
    {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapSerializationEnvelope.VER11);
        // The dotNet flag switches ksoap2 to the encoding style expected by .NET services;
        // implicitTypes stops automatic type attributes on complex objects, no adornments means no
        // id and root attributes, and unknown elements in the response are skipped instead of
        // raising an exception.
        envelope.dotNet = netEnabled;
        envelope.implicitTypes = true;
        envelope.setAddAdornments(false);
        envelope.avoidExceptionForUnknownProperty = true;

        // marshaller for float values
        new MarshalFloat().register(envelope);

        // own marshaller for xsd:dateTime elements
        new MarshalDateTime().register(envelope);

        // own marshaller for xsd:date elements
        new MarshalDate().register(envelope);

        // own marshaller for xsd:time elements
        new MarshalTime().register(envelope);

        // The caller's header elements are copied into a new array of the same length, so later
        // changes to the caller's array do not alter the envelope; the Element objects themselves
        // are shared.
        if(headersOut != null)
        {
            envelope.headerOut = new Element[headersOut.length];
            for(int i = 0; i < headersOut.length; i++)
            {
                envelope.headerOut[i] = headersOut[i];
            }
        }


        envelope.setOutputSoapObject(requestSoap);

        // Every mapping is registered under the single given namespace, so response elements in
        // that namespace with a mapped name are deserialized into the mapped class instead of a
        // generic SoapObject.
        for( Map.Entry<String, Class<?>> entry : qnameToClassMap.entrySet())
        {
            envelope.addMapping(namespace, entry.getKey(), entry.getValue());
        }

        HttpTransportSE ht = null;

        // A socket factory marks an HTTPS call. The keep-alive HTTPS transport is built from the
        // URI's host, port and path only, so any query string is dropped, and Uri.getPort gives -1
        // when the URI names no explicit port.
        if(sslsf != null) {
            ht = new KeepAliveHttpsTransportSE(serviceUri.getHost(),
                    serviceUri.getPort(), serviceUri.getPath(), TIMEOUT);
        } else {
            ht = new HttpTransportSE(serviceUri.buildUpon().scheme(HTTP_SCHEME)
                    .build().toString(), TIMEOUT);
        }

        ht.debug = false;

        // Each header is added only when its value is given; with neither, an empty list is passed
        // and the call carries no extra headers.
        List<HeaderProperty> hpList = new ArrayList<HeaderProperty>();
        if(authorization != null) {
            hpList.add(new HeaderProperty("Authorization", authorization));
        }
        if(userAgent != null) {
            hpList.add(new HeaderProperty("User-Agent", userAgent));
        }

        Log.d(LOG_TAG, "Sending " + requestSoap.getName() + " request...");

        // Every HTTPS call locks the shared object because it changes global defaults; a plain
        // call locks a fresh object that no other thread can hold, so it never waits.
        synchronized (sslsf != null ? HTTPS_DEFAULTS_LOCK : new Object()) {
            // The current defaults are saved on both paths but only replaced and restored when a
            // socket factory is present. The finally block puts them back even when the call
            // throws, so other HttpsURLConnection users in the process are not left with this
            // call's trust settings.
            javax.net.ssl.SSLSocketFactory previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            HostnameVerifier previousVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            try {
                if (sslsf != null) {
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslsf);
                    HttpsURLConnection.setDefaultHostnameVerifier(verifier);
                }
                ht.call(soapAction, envelope, hpList);
            } catch (RuntimeException rE) {
                throw new IOException(rE);
            } finally {
                if (sslsf != null) {
                    HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
                    HttpsURLConnection.setDefaultHostnameVerifier(previousVerifier);
                }
            }
        }

        if(ht.debug) {
            Log.d(LOG_TAG, "service uri: " + serviceUri);
            Log.d(LOG_TAG, "request: " + requestSoap.getName());
            Log.d(LOG_TAG, "request dump:\n" + ht.requestDump.trim());
            // log the response in chunks of 1024 characters
            String responseDump = ht.responseDump.trim();
            final int resLength = responseDump.length();
            int lastSubIdx = 0;
            while (lastSubIdx < resLength)
            {
                int idx = lastSubIdx + 1024;
                if (idx < resLength)
                {
                    Log.d(LOG_TAG, "response dump:\n" + responseDump.substring(lastSubIdx, idx));
                }
                else
                {
                    Log.d(LOG_TAG, "response dump:\n" + responseDump.substring(lastSubIdx, resLength));
                }
                lastSubIdx = idx;
            }
        }

        // A fault with code S:Server and text "Session invalid" becomes InvalidSessionException so
        // callers can react to an ended session; any other fault becomes an IOException whose
        // message includes the request name and the fault text.
        if (envelope.bodyIn instanceof SoapFault) {
            if (((SoapFault) envelope.bodyIn).faultcode.equals("S:Server") &&
                    ((SoapFault) envelope.bodyIn).faultstring.equals("Session invalid"))
                throw new InvalidSessionException();
            else
                throw new IOException("SOAPFault occurred while calling " +
                        requestSoap.getName() + "! The fault is: "
                        + envelope.bodyIn);
        } else {
            return (T)envelope.bodyIn;
        }
    }

    /**
     * Wraps both checked exceptions from building the SSL context in a RuntimeException, so the
     * method and its callers need no extra throws clauses.
     */
    private javax.net.ssl.SSLSocketFactory getNoCheckSSLSocketFactory()
    {
        try
        {
            return SSLContextFactory.getSSLContext(new NoCheckTrustManager()).getSocketFactory();
        }
        catch (KeyManagementException kE)
        {
            throw new RuntimeException("Problem getting SSL socket factory", kE);
        }
        catch (NoSuchAlgorithmException nE)
        {
            throw new RuntimeException("Problem getting SSL socket factory", nE);
        }
    }

    /**
     * Returns the factory of the platform default SSLContext, which validates against the system
     * trust store.
     */
    private javax.net.ssl.SSLSocketFactory getDefaultSSLSocketFactory() {

        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getDefault();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sslContext.getSocketFactory();
    }
}
