// Stand-in for ksoap2-android's org.ksoap2.transport.KeepAliveHttpsTransportSE: an HttpTransportSE
// for https://host:port/file (HttpURLConnection keeps connections alive by itself).
package org.ksoap2.transport;

public class KeepAliveHttpsTransportSE extends HttpTransportSE {

    public KeepAliveHttpsTransportSE(String host, int port, String file, int timeout) {
        super("https://" + host + ":" + port + file, timeout);
    }
}
