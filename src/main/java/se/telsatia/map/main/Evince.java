package se.telsatia.map.main;

import java.io.File;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import se.telsatia.map.common.error.Logg;
import se.telsatia.map.main.script.ScriptManager;
import se.telsatia.map.main.server.Server;
import se.telsatia.map.register.RegisterKeyManager;

/**
 * The program's start.
 */
public class Evince {

	/**
	 * Opens the main window, with the stored license if there is one, else as a demo. With
	 * -template=FILE (and -variables="a=1;b=2;", -offline) it runs the template script instead,
	 * without a window, and ends. With -server=PORT it runs the script server on the port.
	 */
	public static void main(String[] args) {
		for (String arg : args) {
			if (arg.startsWith("-template=")) {
				System.exit(runTemplate(args) ? 0 : 1);
			}
			if (arg.startsWith("-server=")) {
				if (!Server.startup(Integer.parseInt(arg.substring("-server=".length()))).isAlive()) {
					System.exit(1);
				}
				return;
			}
		}
		initNoShow();
		if (!new RegisterKeyManager().parseRegAndVerifyInfoFile()) {
			RegisterKeyManager.setDemoLicense();
		}
		SwingUtilities.invokeLater(() -> {
			Project_GUI gui = new Project_GUI();
			IniManager.setMainFrame(gui);
			gui.setVisible(true);
		});
	}

	/**
	 * Runs the template of the -template argument after the statements of -variables; a failing
	 * statement is reported on standard error. True when all ran.
	 */
	public static boolean runTemplate(String[] args) {
		String template = null;
		String variables = "";
		for (String arg : args) {
			if (arg.startsWith("-template=")) {
				template = unquote(arg.substring("-template=".length()));
			} else if (arg.startsWith("-variables=")) {
				variables = unquote(arg.substring("-variables=".length()));
			}
		}
		try {
			new ScriptManager(false).runTemplate(new File(template), variables);
			return true;
		} catch (Exception e) {
			System.err.println("Template " + template + " failed: " + e.getMessage());
			return false;
		}
	}

	private static String unquote(String text) {
		return text.length() > 1 && text.startsWith("\"") && text.endsWith("\"") ? text.substring(1, text.length() - 1) : text;
	}

	/** Prepares settings and look and feel without opening the main window. */
	public static void initNoShow() {
		IniManager.getEvinceSettingsFile("evince.properties");
		setLookAndFeel();
	}

	public static void setLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			Logg.warn("Look and feel not set", e);
		}
	}
}
