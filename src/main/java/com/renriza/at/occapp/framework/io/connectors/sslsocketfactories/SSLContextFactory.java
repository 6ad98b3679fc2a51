/*
 * Creates a TLS SSLContext that trusts through the given manager, with the provider's default key
 * managers and randomness because those arguments are null.
 */
package com.renriza.at.occapp.framework.io.connectors.sslsocketfactories;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class SSLContextFactory {

	public static SSLContext getSSLContext(TrustManager trustManager) throws NoSuchAlgorithmException, KeyManagementException {
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { trustManager }, null);
		return context;
	}
}
