package se.telsatia.map.main.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class ServerTest {

	@Test
	void eachStatementIsAnsweredOkOrFailed() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Server.startup(port);
		try (Socket socket = new Socket("localhost", port)) {
			OutputStream out = socket.getOutputStream();
			InputStream in = socket.getInputStream();
			StringBuilder answers = new StringBuilder();
			for (String statement : new String[] { "x = 1 + 2;", "y = x * missing;", "z = x ^ 2;" }) {
				out.write(statement.getBytes());
				answers.append((char) in.read());
			}
			assertEquals("ofo", answers.toString());
		} finally {
			Server.shutdown();
		}
	}
}
