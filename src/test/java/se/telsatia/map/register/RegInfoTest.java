/*
 * Parses license text into RegInfo, saves it to a settings file and reads it back, and checks that
 * malformed text gives RegKeyParserException. Other tests check device binding against
 * UniqueIdManager's id and that RegisterKeyManager's key text codec round-trips. They also check
 * that none of the test texts pass RegisterKeyManager's signature check. The last test starts the
 * whole program with a license file it must reject, waits for one message through SwingDriver, and
 * expects the demo license to stay active.
 */
package se.telsatia.map.register;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import se.telsatia.map.main.Evince;
import se.telsatia.map.main.IniManager;
import se.telsatia.map.main.Project_GUI;
import se.telsatia.map.test.SwingDriver;

class RegInfoTest {
	/**
	 * The lines end with \r\n, <br> and \n. Company must still parse to the text before <br>.
	 */
	private static final String LICENSE = "Name: Jane Doe\r\nCompany: Acme AB<br>UserId: 2108\nLicenseId: 2382\n"
			+ "Type: Trial\nCreated: 2024-01-01\nExpires: 2024-01-31\nFeatures: Geo\nSignature: TestSig42\n";

	@Test
	void licenseTextIsParsedSavedAndReadAgain() throws Exception {
		RegInfo info = new RegInfo(LICENSE);
		assertEquals("Acme AB", info.getCompany());
		assertEquals(2108, info.ID);
		assertEquals(2382, info.LID);
		assertEquals(1704067200L, info.TimeStamp);
		assertEquals("TestSig42", info.signature);
		// regtext leaves the signature line out, and regtextWithSignature keeps it. The saved file
		// is compared by the latter.
		assertFalse(info.regtext.contains("Signature"));
		assertTrue(info.isTrialLicense());
		// The expiry in the text is already past, so the license counts as expired.
		assertTrue(info.hasLicenseExpired());
		assertTrue(info.isFeatureActive(RegInfo.LicenseFeature.Geo));
		assertFalse(info.isFeatureActive(RegInfo.LicenseFeature.HySpexRecorder));
		// Without a UAC line the license is unbound, and matchSerial passes.
		assertTrue(info.isUnbound());
		assertTrue(info.matchSerial());

		File file = IniManager.getEvinceSettingsFile("license-test.key");
		info.save(file);
		// Reading the saved file must give back the same text with signature and the same fields.
		RegInfo read = new RegInfo(file);
		assertEquals(info.regtextWithSignature, read.regtextWithSignature);
		assertEquals("Jane Doe", read.getName());
		file.delete();
	}

	@Test
	void garbageOrBadValuesAreParseErrors() {
		// Text without known keys, a non-numeric UserId and an unparseable Expires value each fail
		// parsing.
		assertThrows(RegKeyParserException.class, () -> new RegInfo("garbage licence"));
		assertThrows(RegKeyParserException.class, () -> new RegInfo("UserId: many"));
		assertThrows(RegKeyParserException.class, () -> new RegInfo("Expires: soon"));
	}

	@Test
	void deviceBoundLicenseMatchesOnlyThisDevice() throws Exception {
		// UAC holds serials separated by ';'. The license matches if any of them equals this
		// device's id, and that serial is then the active one.
		assertFalse(new RegInfo("UAC: not-this-device").matchSerial());
		String own = UniqueIdManager.getDeviceId();
		RegInfo bound = new RegInfo("UAC: other-device;" + own);
		assertTrue(bound.matchSerial());
		assertEquals(own, bound.getActiveSerial());
	}

	@Test
	void keyTextCodecIsReversible() {
		assertEquals("50", RegisterKeyManager.convertKeyToText(new byte[] { 5 }));
		byte[] bytes = { 0, -1, 127, -128, 42, 7, 99 };
		// The bytes cover zero, both ends of the signed byte range and ordinary values, and must
		// come back unchanged.
		assertArrayEquals(bytes, RegisterKeyManager.convertTextToKey(RegisterKeyManager.convertKeyToText(bytes)));
	}

	@Test
	void noSignatureCheckPassesWithoutTheVendorsKey() throws Exception {
		// None of these texts verifies against the public key held by RegisterKeyManager, whether
		// or not it has a signature line.
		assertFalse(RegisterKeyManager.verifyRegInfo(new RegInfo("Name: Jane")));
		assertFalse(RegisterKeyManager.verifyRegInfo(new RegInfo(LICENSE)));
		assertFalse(RegisterKeyManager.verifyRegInfo(new RegInfo("Created: 2999-01-01\nSignature: 50")));
		assertFalse(RegisterKeyManager.VerifyString("Name: Jane", RegisterKeyManager.convertKeyToText(new byte[46]),
				RegisterKeyManager.publicKeyString));
	}

	@Test
	void startWithAWronglySignedLicenseKeepsTheDemoLicense() throws Exception {
		File file = IniManager.getEvinceSettingsFile("license.key");
		new RegInfo(LICENSE).save(file);
		// main runs on another thread, so the test thread can wait for the message it shows. join
		// then waits for main to return.
		Thread start = new Thread(() -> Evince.main(new String[0]));
		start.start();
		assertEquals(1, SwingDriver.messages(1).size());
		start.join();
		file.delete();
		// After the rejected license, the active RegInfo is still the demo one.
		assertEquals("Demo", RegisterKeyManager.getRegInfo().getName());
		// Only the main windows opened by the start are closed here.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof Project_GUI) {
					window.dispose();
				}
			}
		});
	}
}
