package se.telsatia.map.main;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import se.telsatia.map.common.error.Logg;

/**
 * Paths and settings of the program. Settings are read from evince.properties in the settings
 * folder, which is ~/.evince unless the system property evince.home names another one.
 * Keys: userpage (licence server, default http://localhost:5001/), proxy.host, proxy.port,
 * proxy.user and proxy.password.
 */
public class IniManager {
	private static Frame mainFrame;

	public static File getEvinceSettingsFile(String name) {
		File dir = new File(System.getProperty("evince.home", System.getProperty("user.home") + File.separator + ".evince"));
		dir.mkdirs();
		return new File(dir, name);
	}

	private static String getSetting(String key, String defaultValue) {
		Properties settings = new Properties();
		File file = getEvinceSettingsFile("evince.properties");
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				settings.load(in);
			} catch (IOException e) {
				Logg.warn("Cannot read settings " + file, e);
			}
		}
		return settings.getProperty(key, defaultValue);
	}

	/** The file whose first line and modification time seed the device id. */
	public static String getIdFile() {
		return getEvinceSettingsFile("evince.id").getAbsolutePath();
	}

	/** A page below the licence server's address, e.g. "api/". */
	public static String getUserPage(String page) {
		return getSetting("userpage", "http://localhost:5001/") + page;
	}

	public static boolean hasProxy() {
		return !getProxyHost().isEmpty();
	}

	public static String getProxyHost() {
		return getSetting("proxy.host", "");
	}

	public static String getProxyPort() {
		return getSetting("proxy.port", "8080");
	}

	public static boolean hasAuthentication() {
		return !getProxyUser().isEmpty();
	}

	public static String getProxyUser() {
		return getSetting("proxy.user", "");
	}

	public static String getProxyPassword() {
		return getSetting("proxy.password", "");
	}

	public static Frame getMainFrame() {
		return mainFrame;
	}

	public static void setMainFrame(Frame frame) {
		mainFrame = frame;
	}

	public static String getFileSeparator() {
		return File.separator;
	}

	public static String getJavaRunPath() {
		return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
	}

	public static String Abs(String path) {
		return new File(path).getAbsolutePath();
	}
}
