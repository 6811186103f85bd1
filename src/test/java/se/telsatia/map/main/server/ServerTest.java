/*
 * Starts Server on a free port, sends script statements over a TCP socket and reads one answer
 * byte for each statement: 'o' when it ran and 'f' when it failed. Server.startup and
 * Server.shutdown are static and paired in finally, so no server outlives its test. The class
 * timeout runs each test in a separate thread, so a blocked socket read ends after 20 seconds
 * instead of hanging the build.
 */
package se.telsatia.map.main.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;

@Timeout(value = 20, threadMode = ThreadMode.SEPARATE_THREAD)
class ServerTest {

	/**
	 * Port 0 asks the system for any free port. The socket is closed on return, so Server can bind
	 * the port.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	/**
	 * Each write is followed by reading as many answer bytes as the write holds statements, before
	 * the next write is sent.
	 */
	private static String send(int port, String... writes) throws Exception {
		try (Socket socket = new Socket("localhost", port)) {
			OutputStream out = socket.getOutputStream();
			InputStream in = socket.getInputStream();
			StringBuilder answers = new StringBuilder();
			for (String write : writes) {
				out.write(write.getBytes());
				// split drops the trailing empty part: "x = 1;" gives 1 answer and "a = z + 1; b =
				// a * missing;" gives 2.
				for (int i = write.split(";").length; i > 0; i--) {
					answers.append((char) in.read());
				}
			}
			return answers.toString();
		}
	}

	@Test
	void eachStatementIsAnsweredOkOrFailed() throws Exception {
		int port = freePort();
		Server.startup(port);
		try {
			// The answers are o for x, f for y (missing is undefined), o for z, then o for a and f
			// for b from the last write.
			assertEquals("ofoof", send(port, "x = 1 + 2;", "y = x * missing;", "z = x ^ 2;", "a = z + 1; b = a * missing;"));
			// Another address of this machine, which a server on all interfaces answers on.
			assertThrows(IOException.class, () -> new Socket("127.0.0.2", port).close());
		} finally {
			Server.shutdown();
		}
	}

	@Test
	void aServerStartsAgainOnItsPortAndABusyPortEndsTheStart() throws Exception {
		int port = freePort();
		Server.startup(port);
		try (Socket client = new Socket("localhost", port)) {
			client.getOutputStream().write("x = 1;".getBytes());
			assertEquals('o', client.getInputStream().read());
			// Shutdown also closes connections that are still open, so the client's next read sees
			// end of stream (-1).
			Server.shutdown();
			assertEquals(-1, client.getInputStream().read());
		}
		// The same port can be bound again right after shutdown.
		Server.startup(port);
		try {
			assertEquals("o", send(port, "x = 1;"));
		} finally {
			Server.shutdown();
		}
		// While busy holds the port, startup returns a server thread that must end within 5
		// seconds instead of serving.
		try (ServerSocket busy = new ServerSocket(port)) {
			Server server = Server.startup(port);
			server.join(5000);
			assertFalse(server.isAlive());
		} finally {
			Server.shutdown();
		}
	}
}
