/*
 * Runs an external jar as a child Java process, passing a template and a variable string, and
 * restarts it whenever it exits with a positive code or runs past the time limit. For each run a
 * watchdog thread checks every second and, once the limit is passed, destroys the process and sets
 * processStart so the outer loop starts a new one. The calling thread waits for the process, then
 * clears processAlive and interrupts the watchdog to end it.
 */
package se.telsatia.map.main.script;

import java.io.File;
import java.util.ArrayList;

import se.telsatia.map.main.IniManager;

public class ScriptExternal {

	private boolean processStart;
	private Process process;
	private boolean processAlive = false;
	/**
	 * 60*24*60*1000 = 86,400,000 milliseconds, one day; elapsed time is compared against it.
	 */
	private final long interrupttime = 60*24*60*1000L;

	public static void runScript() {
		StringBuilder vars = new StringBuilder();
		ArrayList<VariableNode> variables = new ArrayList<VariableNode>();
		for (VariableNode variable : variables) {
			String name = variable.getToken();
			String value = variable.getValueStr();
			vars.append(name);
			vars.append("=");
			vars.append(value);
			vars.append(";");
		}
	}

	public void runEvinceExternalScript(String template, String variables) throws Exception {
		File evinceJar = new File("Evince.jar");
		String[] command = { IniManager.getJavaRunPath(),
				"-Dsun.java2d.d3d=false", "-Xms64m", "-Xmx10000m", "-jar", IniManager.Abs(evinceJar.getAbsolutePath()),
				"-template=" + template, "-variables=" + variables, "-offline" };
		processStart = true;
		// Loops until a run ends with exit code 0 or below without the watchdog having fired.
		while (processStart) {
			// The script's output goes to this program's, so a full pipe never stops it.
			process = new ProcessBuilder(command).inheritIO().start();
			processStart = false;
			processAlive = true;
			final long starttime = System.currentTimeMillis();
			Thread watchdog = new Thread() {

				@Override
				public void run() {
					while (processAlive) {
						try {
							Thread.sleep(1000);
							if (processAlive
									&& System.currentTimeMillis() - starttime > interrupttime) {
								processStart = true;
								process.destroy();
								System.out
										.println("Destroying process automatically after "
												+ interrupttime / 1000 / 60
												+ " minutes. Restarting process");
								break;
							}
						} catch (InterruptedException e) {
						}
					}
				}
			};
			watchdog.start();
			int exitValue = process.waitFor();
			if (exitValue > 0) {
				processStart = true;
				System.out
						.println("Process terminated with unnormal exit value ("
								+ exitValue + "). Restarting process");
			}
			// Clearing processAlive and interrupting cuts the watchdog's sleep short, so it leaves
			// its loop instead of firing later.
			processAlive = false;
			watchdog.interrupt();
			process = null;
		}
	}
}
