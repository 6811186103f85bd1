/*
 * Runs one loopback TCP server thread that accepts client connections and evaluates script text
 * each client sends, ending each script with ';' and answering with one status byte. The static
 * startup and shutdown methods manage the single shared instance. Startup returns only once the
 * thread is listening or has died. A non-blocking selector loop on the server thread gives each
 * connection its own parser and byte accumulator, so a script may arrive split over several reads.
 * Shutdown clears the run flags, wakes the selector so the loop can end, then joins the thread.
 */
package se.telsatia.map.main.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.telsatia.map.common.error.ErrorHandler;
import se.telsatia.map.common.polynom.PolynomException;
import se.telsatia.map.common.progress.ProgressManager;
import se.telsatia.map.common.progress.ProgressManagerImpl;
import se.telsatia.map.main.script.MethodCallException;
import se.telsatia.map.main.script.ScriptInformationException;
import se.telsatia.map.main.script.ScriptManager;
import se.telsatia.map.main.script.ScriptParser;

public class Server extends Thread {

	private static final Logger logger = LoggerFactory.getLogger(Server.class);

	/**
	 * Written by startup before the thread starts and read by run when binding.
	 */
	private static int port = 0;

	private static Server server = null;

	/**
	 * Volatile because shutdown writes these from the caller's thread while run and startup read
	 * them on other threads.
	 */
	private volatile boolean keepRunning = true, isListening = false;

	private Selector selector = null;

	/**
	 * Shared by every connection; safe only because all reads happen on the server thread, one
	 * read of at most 20000 bytes per ready key.
	 */
	private final ByteBuffer buffer = ByteBuffer.allocate(20000);

	private final HashMap<SocketChannel, ParserBundle> parsers = new HashMap<>();

	private final ProgressManager dummyProgress = new ProgressManagerImpl() {
		@Override
		public Object doWork() {
			return null;
		}
	};


	public static void shutdown() {
		if (server == null) {
			return;
		}
		// Both flags must be cleared before the wakeup so that the select returning early sees
		// keepRunning false and leaves the loop.
		server.keepRunning = false;
		server.isListening = false;
		if (server.selector != null) {
			server.selector.wakeup();
		}
		if (server != null) {
			try {
				server.join();
			} catch (final InterruptedException ex) {
				Thread.currentThread().interrupt();
				return;
			}
			// Cleared only after the thread has ended; on interrupt the old instance stays
			// referenced.
			server = null;
		}
	}


	public static Server startup(final int port) {
		Server.port = port;
		// The previous instance is stopped and joined before the new one binds, since both may use
		// the same port.
		if (server != null) {
			shutdown();
		}
		server = new Server();
		server.start();
		try {
			// Polls every 100 ms; the isAlive test stops the wait if run exits early, for example
			// when binding fails.
			while (!server.isListening && server.isAlive()) {
				sleep(100);
			}
		} catch (final InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
		return server;
	}


	private Server() {
		try {
			new ScriptManager(true);
		} catch (final Exception ex) {
			ErrorHandler.logAndReportException(ex);
		}
	}


	@Override
	public void run() {
		super.run();
		try (final ServerSocketChannel ssc = ServerSocketChannel.open()) {
			ssc.configureBlocking(false);
			final ServerSocket ss = ssc.socket();
			// Only programs on this machine may send scripts.
			final InetSocketAddress isa = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
			ss.bind(isa);
			selector = Selector.open();
			ssc.register(selector, SelectionKey.OP_ACCEPT);
			isListening = true;
			System.out.println("Listening on port " + port);

			while (keepRunning) {

				final int num = selector.select();
				// Zero keys is the normal result of a wakeup from shutdown.
				if (num == 0) {
					continue;
				}

				final Set<SelectionKey> keys = selector.selectedKeys();
				for (final SelectionKey key : keys) {
					if ((key.readyOps() & SelectionKey.OP_ACCEPT) == SelectionKey.OP_ACCEPT) {
						System.out.println("acc");
						// Accept the new connection
						final SocketChannel sc = ssc.accept();
						// On a non-blocking channel accept returns null when no connection is
						// pending.
						if (sc == null) {
							continue;
						}
						System.out.println("Got connection from " + sc.socket());
						sc.configureBlocking(false);
						sc.register(selector, SelectionKey.OP_READ);
						// The read branch and processInput rely on this entry existing for every
						// registered channel.
						parsers.put(sc, new ParserBundle());
					} else if ((key.readyOps() & SelectionKey.OP_READ) == SelectionKey.OP_READ) {
						// Read the data
						final SocketChannel sc = (SocketChannel) key.channel();
						try {
							final Socket s = sc.socket();
							// False means the read produced no bytes, which covers end of stream,
							// so the connection and its parser are released.
							if (!processInput(sc)) {
								key.cancel();
								final ScriptParser parser = parsers.remove(sc).parser;
								if (parser != null) {
									parser.cleanUp();
								}
								try {
									s.close();
									logger.info("Closed " + sc);
								} catch (final IOException ie) {
									logger.error("Error closing socket " + s + ": " + ie);
								}
							}
						} catch (final IOException ie) {
							ErrorHandler.logAndReportException(ie);
							key.cancel();
							final ScriptParser parser = parsers.remove(sc).parser;
							if (parser != null) {
								parser.cleanUp();
							}
							try {
								sc.close();
							} catch (final IOException ex2) {
								ErrorHandler.logAndReportException(ex2);
							}
							logger.info("Closed " + sc);
						}
					}
				}

				// Selected keys are not removed by the selector; without clearing they would be
				// handled again after the next select.
				keys.clear();

			}
			selector.close();
			// Channels still in the map at exit are closed here.
			for (final SocketChannel sc : parsers.keySet()) {
				sc.close();
			}

		} catch (IOException ex) {
			ErrorHandler.logAndReportException(ex);
		}
		logger.info("Server shutting down");
	}


	// Collects input up to ';', runs it as a script and replies with 'o' (ok) or 'f' (failed).
	private boolean processInput(SocketChannel sc) throws IOException {
		// Bytes accumulate across reads until ';'. Bytes 0 to 31 become spaces, and bytes above
		// 127 are negative as Java bytes, so they are copied unchanged and UTF-8 sequences
		// survive. For example "a\n+b;" evaluates "a +b".
		buffer.clear();
		sc.read(buffer);
		buffer.flip();

		if (buffer.limit() == 0) {
			return false;
		}
		final ParserBundle pb = parsers.get(sc);
		final ScriptParser parser = pb.parser;
		final ByteArrayOutputStream bytes = pb.bytes;
		parser.setProgressManager(dummyProgress);

		for (int i = 0; i < buffer.limit(); i++) {
			final byte value = buffer.get(i);
			if (value == ';') {
				String s = bytes.toString(StandardCharsets.UTF_8).trim();
				bytes.reset();
				// Blank segments, as between ";;", get no reply, so a client gets one status byte
				// per non-blank script, in order.
				if (s.length() > 0) {
					System.out.print("Evaluating " + s);
					byte answer;
					try {
						parser.executeFunction(parser.parseScript(s));
						System.out.println("... ok");
						answer = 'o';
					} catch (final ScriptInformationException ex) {
						System.out.println("... information!");
						answer = 'f';
					} catch (PolynomException | MethodCallException ex) {
						System.out.println("... failed!");
						answer = 'f';
					}
					sc.write(ByteBuffer.wrap(new byte[] { answer }));
				}
			} else if (value >= 0 && value < 32) {
				bytes.write(' ');
			} else {
				bytes.write(value);
			}
		}
		// The progress manager is attached only while this input is processed.
		parser.setProgressManager(null);
		return true;
	}

	/**
	 * Per-connection state: the parser plus the text received since the last ';'.
	 */
	private static class ParserBundle {
		private final ScriptParser parser = new ScriptParser(true);
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	}

}
