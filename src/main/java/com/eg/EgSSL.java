package com.eg;

/**
 * Readies the JVM for https: the trust store that eg_services.ini's [SSL] section names
 * (TrustStore, and TrustStorePassword as EncryptSSLPassword encrypts it), where it names one.
 */
public class EgSSL
{
	private static EgSSL instance = new EgSSL();

	public static EgSSL getInstance()
	{
		return instance;
	}

	public static void enableSSL()
	{
		IniFile services = new IniFile(new EgConfigInfo("manager").getServicesFile());
		String store = services.getValue("SSL", "TrustStore");
		String password = services.getValue("SSL", "TrustStorePassword");
		if (store != null && store.trim().length() > 0)
			System.setProperty("javax.net.ssl.trustStore", store.trim());
		if (password != null && password.trim().length() > 0)
			System.setProperty("javax.net.ssl.trustStorePassword", EgCrypt.decrypt(password.trim()));
	}
}
