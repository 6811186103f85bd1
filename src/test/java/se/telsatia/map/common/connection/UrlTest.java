/*
 * Starts a local HTTP server that plays the proxy and writes the proxy host, port, user and
 * password into the settings file. It then checks that a Url request is answered through that
 * server with the full target address and Basic proxy credentials. The file is deleted and the
 * server stopped even if a check fails.
 */
package se.telsatia.map.common.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import se.telsatia.map.main.IniManager;

class UrlTest {

	@Test
	void requestGoesThroughTheConfiguredProxyWithCredentials() throws Exception {
		// Port 0 lets the system choose a free port, which is read back for the settings.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		AtomicReference<String> seen = new AtomicReference<>();
		proxy.createContext("/", exchange -> {
			// A request sent through a proxy carries the absolute URL as its request URI, so the
			// record starts with the target address and not just its path.
			seen.set(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Proxy-Authorization"));
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		proxy.start();
		Files.writeString(IniManager.getEvinceSettingsFile("evince.properties").toPath(),
				"proxy.host=localhost\nproxy.port=" + proxy.getAddress().getPort() + "\nproxy.user=u\nproxy.password=p\n");
		try {
			Url url = new Url("http://report.example/page", true, false);
			try (InputStream in = url.getInputStream()) {
				assertEquals("ok", new String(in.readAllBytes()));
			}
			assertEquals("http://report.example/page Basic dTpw", seen.get());
		} finally {
			IniManager.getEvinceSettingsFile("evince.properties").delete();
			proxy.stop(0);
		}
	}
}
