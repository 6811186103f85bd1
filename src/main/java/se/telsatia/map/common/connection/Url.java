/*
 * Opens a URLConnection to an address after copying the application's proxy settings into JVM
 * system properties. The constructor applies the proxy and parses the address through URI. It
 * enables input and output as requested and disables caching, then adds a Basic proxy header when
 * credentials exist. Finally it sets the form content type and user agent and connects; callers
 * then use the stream getters.
 */
package se.telsatia.map.common.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import se.telsatia.map.main.IniManager;

public class Url {
	private final URLConnection connection;

	/**
	 * Applies the configured proxy to the system properties, or falls back to the system proxies
	 */
	private static void setSystemProxy() {
		// These properties are global to the JVM, so the setting reaches beyond this one
		// connection.
		Properties systemProperties = System.getProperties();
		if (IniManager.hasProxy()) {
			systemProperties.remove("java.net.useSystemProxies");
			systemProperties.setProperty("http.proxyHost", IniManager.getProxyHost());
			systemProperties.setProperty("http.proxyPort", IniManager.getProxyPort());

			if (IniManager.hasAuthentication()) {
				systemProperties.setProperty("http.proxyUser", IniManager.getProxyUser());
				systemProperties.setProperty("http.proxyPassword", IniManager.getProxyPassword());
			}
		} else {
			// Without a configured proxy, earlier explicit settings are cleared so a previous call
			// cannot leave them behind.
			systemProperties.setProperty("java.net.useSystemProxies", "true");
			systemProperties.remove("http.proxyHost");
			systemProperties.remove("http.proxyPort");
			systemProperties.remove("http.proxyUser");
			systemProperties.remove("http.proxyPassword");
		}
	}

	public Url (String url) throws MalformedURLException, IOException {
		this(url, true, true);
	}

	public Url (String url, boolean doInput, boolean doOutput) throws MalformedURLException, IOException {
		setSystemProxy();

		URL urlAsURL;
		try {
			// A syntax error is rethrown unchecked, not as the declared MalformedURLException.
			urlAsURL = new URI(url).toURL();
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}

		connection = urlAsURL.openConnection();
		connection.setDoInput(doInput);
		connection.setDoOutput(doOutput);
		connection.setUseCaches(false);

		// Authenticates connection if we have a proxy and credentials
		if(IniManager.hasProxy() && IniManager.hasAuthentication()) {
			String userpass = IniManager.getProxyUser() + ":" + IniManager.getProxyPassword();
			// The header carries user:password in Base64; getBytes uses the platform default
			// charset.
			String basicAuth = "Basic " + se.telsatia.map.common.connection.Base64.encodeBytes(userpass.getBytes());

			connection.setRequestProperty ("Proxy-Authorization", basicAuth);
		}

		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.setRequestProperty("User-Agent", "Mozilla/5.0");

		// Connecting here makes connection failures surface in the constructor.
		connection.connect();
	}

	public InputStream getInputStream() throws IOException {
		return connection.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return connection.getOutputStream();
	}
}
