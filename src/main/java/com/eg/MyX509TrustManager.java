/*
 * Both checks return without throwing, so any client or server chain is accepted, and
 * getAcceptedIssuers names no issuer.
 */
package com.eg;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/** Accepts the manager's own certificate, which is self-signed. */
public class MyX509TrustManager implements X509TrustManager
{
	public void checkClientTrusted(X509Certificate[] chain, String authType)
	{
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType)
	{
	}

	public X509Certificate[] getAcceptedIssuers()
	{
		return new X509Certificate[0];
	}
}
