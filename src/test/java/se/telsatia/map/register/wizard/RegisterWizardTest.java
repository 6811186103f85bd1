/*
 * Most tests drive the license wizard through button labels via SwingDriver, fill fields by their
 * index and read the option-pane messages that validation or the server's replies produce. One
 * local HTTP server serves all tests, and a fresh wizard frame is built on the event thread before
 * each test and disposed after it. The server answers by path: a trial refusal message, a fixed IP
 * text, 401 for license, 500 for log, and an empty 200 for any other path.
 * serverErrorOnLogIsReported calls RESTInvoker directly instead.
 */
package se.telsatia.map.register.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.telsatia.map.test.SwingDriver.find;
import static se.telsatia.map.test.SwingDriver.findAll;
import static se.telsatia.map.test.SwingDriver.messages;
import static se.telsatia.map.test.SwingDriver.setText;

import java.awt.Container;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import se.telsatia.map.common.error.ErrorHandler;
import se.telsatia.map.common.update.UpdateHelper;
import se.telsatia.map.main.IniManager;
import se.telsatia.map.main.RESTInvoker;
import se.telsatia.map.register.RegInfo;
import se.telsatia.map.register.UniqueIdManager;
import se.telsatia.map.test.SwingDriver;

/** Drives the license wizard of Breeze as a user would, against a local server that refuses. */
class RegisterWizardTest {
	/**
	 * Replaced before each test by open(); close() disposes the frame it holds.
	 */
	private RegisterWizard wizard;
	private JFrame frame;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the settings file is
		// written.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/api/", exchange -> {
			// The request body is read fully before any reply is sent.
			exchange.getRequestBody().readAllBytes();
			String path = exchange.getRequestURI().getPath();
			String body = path.equals("/api/license/trial") ? "{\"message\":\"Trial already used\"}"
					: path.equals("/api/log/iprequest") ? "127.0.0.1" : "";
			// The matches are exact, so /api/license/trial gets 200 with the JSON message, while
			// /api/license alone gets 401.
			int status = path.equals("/api/license") ? 401 : path.equals("/api/log") ? 500 : 200;
			// A length of -1 tells HttpServer that no body follows. The bodies are ASCII, so their
			// character count equals their byte count.
			exchange.sendResponseHeaders(status, body.isEmpty() ? -1 : body.length());
			exchange.getResponseBody().write(body.getBytes());
			exchange.close();
		});
		server.start();
		// The settings file names the chosen port before RESTInvoker.getInstance() is first
		// called.
		Files.writeString(IniManager.getEvinceSettingsFile("evince.properties").toPath(),
				"userpage=http://localhost:" + server.getAddress().getPort() + "/\n");
		RESTInvoker.getInstance();
	}

	@BeforeEach
	void open() throws Exception {
		// The fields are assigned inside invokeAndWait, so the wizard is built on the event thread
		// and is ready when open() returns.
		SwingUtilities.invokeAndWait(() -> {
			wizard = new RegisterWizard(new RegInfo());
			wizard.executeWizardFrame(UpdateHelper.Product.Breeze);
			frame = (JFrame) wizard.getWizardWindow();
		});
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	@Test
	void eachChoiceOfTheFirstPageLeadsToItsRoute() throws Exception {
		choose("Activate 30 days Free Trial");
		assertNotNull(find(wizard, CreateTrialPage.class));
		assertNotNull(find(wizard, TrialFeaturePage.class));
		choose("Activate license by login");
		assertNotNull(find(wizard, ActiveLoginPage.class));
		// Switching route takes the trial pages out of the wizard's component tree.
		assertNull(find(wizard, CreateTrialPage.class));
		choose("Activate license by activation code");
		assertNotNull(find(wizard, ActiveCodePage.class));
		choose("Activate license from text");
		assertNotNull(find(wizard, ActiveFromTextPage.class));
		choose("Generate license information");
		// Index 1 counts every text component, editable or not. The IP text comes from the
		// /api/log/iprequest reply.
		assertTrue(text(find(wizard, UniqueIdPage.class), 1).contains("DeviceId: " + UniqueIdManager.getDeviceId()));
		assertTrue(text(find(wizard, UniqueIdPage.class), 1).contains("IP: 127.0.0.1"));
	}

	@Test
	void trialFieldsAreCheckedBeforeTheServerRefuses() throws Exception {
		choose("Activate 30 days Free Trial");
		CreateTrialPage page = find(wizard, CreateTrialPage.class);
		// The editable fields in order are email, first name, last name, company, password and
		// confirm. The email has no '@', so the first check fails.
		String[] values = { "jane.example.com", "Jane", "Doe", "Acme AB", "abcd", "abcd" };
		for (int i = 0; i < values.length; i++) {
			setText(page, i, values[i]);
		}
		click("Next >");
		assertEquals(List.of("Email address not valid"), messages(1));
		setText(page, 0, "jane@example.com");
		click("Next >");
		assertEquals(List.of("Password must be at least 5 characters"), messages(1));
		setText(page, 4, "abcde");
		click("Next >");
		assertEquals(List.of("Password and confirm password is not similar"), messages(1));
		setText(page, 5, "abcde");
		// With every field valid, Next moves on, and Finish sends the trial request, whose 200
		// reply carries the refusal message.
		click("Next >");
		click("Finish");
		assertEquals(List.of("Trial already used\nPlease contact license@acme.example for support"), messages(1));
	}

	@Test
	void loginAndActivationCodeAreRefusedWithTheirMessages() throws Exception {
		choose("Activate license by login");
		setText(find(wizard, ActiveLoginPage.class), 0, "jane");
		setText(find(wizard, ActiveLoginPage.class), 1, "secret");
		click("Finish");
		// The 401 from /api/license produces this message.
		assertTrue(messages(1).get(0).startsWith("Username and password is incorrect"));
		click("< Back");
		choose("Activate license by activation code");
		setText(find(wizard, ActiveCodePage.class), 0, "ABC123");
		click("Finish");
		assertTrue(messages(1).get(0).startsWith("Activation code is incorrect"));
	}

	@Test
	void licenseTextThatIsNotSignedIsNotActivated() throws Exception {
		choose("Activate license from text");
		setText(find(wizard, ActiveFromTextPage.class), 0, "garbage licence");
		click("Finish");
		// Unsigned text shows two messages in turn, and messages(2) closes each one.
		List<String> shown = messages(2);
		assertTrue(shown.get(0).startsWith("Error in license!"));
		assertTrue(shown.get(1).startsWith("The signature is incorrect!"));
		setText(find(wizard, ActiveFromTextPage.class), 0, "Name: Jane\nSignature: TestSig42\n");
		click("Finish");
		assertTrue(messages(1).get(0).startsWith("The signature is incorrect!"));
		// A refused activation leaves no license.key in the settings folder.
		assertFalse(IniManager.getEvinceSettingsFile("license.key").exists());
	}

	@Test
	void serverErrorOnLogIsReported() {
		RegInfo info = new RegInfo();
		ErrorHandler.MessageException e = assertThrows(ErrorHandler.MessageException.class, () -> RESTInvoker.getInstance()
				.logUser(info, UpdateHelper.getPlatform(), UpdateHelper.Product.Evince, new UpdateHelper.UpdateVersion("2021.2.0")));
		// The 500 from /api/log surfaces as this exception message.
		assertEquals("Status:500 Unknown error", e.getMessage());
	}

	/**
	 * Back comes first so each route starts from the first page. On that page click skips Back
	 * when it is disabled or hidden.
	 */
	private void choose(String option) throws Exception {
		click("< Back");
		click(option);
		click("Next >");
	}

	private void click(String text) throws Exception {
		SwingDriver.click(frame, text);
	}

	/**
	 * Unlike setText, the index here includes non-editable text components.
	 */
	private static String text(Container page, int index) {
		return findAll(page, JTextComponent.class).get(index).getText();
	}
}
