/*
 * Implements X509TrustManager by forwarding every call to the platform's default X509 trust
 * manager, which is looked up once per instance when the field is initialized. A chain the
 * delegate rejects surfaces as an unchecked IllegalStateException wrapping the
 * CertificateException, not as the checked exception itself.
 */
package com.renriza.at.occapp.framework.io.connectors.sslsocketfactories;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class NoCheckTrustManager implements X509TrustManager {

	private final X509TrustManager delegate = defaultTrustManager();

	private static X509TrustManager defaultTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Initializing with a null KeyStore makes the factory use the default trust store.
			factory.init((KeyStore) null);
			for (TrustManager trustManager : factory.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					return (X509TrustManager) trustManager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		// Reached only if the factory returned no X509 manager, in which case creating the
		// enclosing object fails.
		throw new IllegalStateException("No X509TrustManager available");
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
		try {
			delegate.checkClientTrusted(chain, authType);
		} catch (CertificateException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
		try {
			delegate.checkServerTrusted(chain, authType);
		} catch (CertificateException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return delegate.getAcceptedIssuers();
	}

}
