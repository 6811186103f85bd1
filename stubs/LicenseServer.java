/*
 * Stand-in for the vendor's license server, which cannot be had. It answers every request below
 * /api/ (license, license/trial, log, log/iprequest) with 401 and a JSON message: it refuses all,
 * so no license is ever handed out. Start: java stubs/LicenseServer.java [port], default 5001,
 * on localhost only.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServer {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5001;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			String path = exchange.getRequestURI().getPath().substring("/api/".length());
			byte[] body = ("{\"message\":\"The license server refuses this request (" + path + ")\"}")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(401, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("License server stand-in refusing on http://localhost:" + port + "/api/");
	}
}
