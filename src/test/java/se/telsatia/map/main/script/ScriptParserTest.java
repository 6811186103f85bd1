/*
 * Tests the script language at three levels: single statements through ScriptParser's
 * parse-then-execute pair, template files through Evince.runTemplate with preset variables, and an
 * external script started from a child JVM. The statement tests first create a ScriptManager and
 * read results back through ScriptManager.getCurrent(), so variables set by one statement are seen
 * by later ones. Bad input is expected to surface as PolynomException, MethodCallException or
 * ScriptInformationException, depending on the kind of mistake.
 */
package se.telsatia.map.main.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.telsatia.map.common.polynom.PolynomException;
import se.telsatia.map.main.Evince;
import se.telsatia.map.main.IniManager;

class ScriptParserTest {
	/**
	 * JUnit makes a new test instance for each test method, so every test gets its own parser.
	 */
	private final ScriptParser parser = new ScriptParser(true);

	/**
	 * Parsing and execution happen in one call, so both parse errors and run-time errors reach the
	 * caller's assertThrows.
	 */
	private double run(String statement) throws Exception {
		return parser.executeFunction(parser.parseScript(statement));
	}

	@Test
	void expressionsFollowPrecedenceAndVariablesAreShared() throws Exception {
		new ScriptManager(true);
		assertEquals(7, run("a = 1 + 2 * 3"));
		// Power is right-associative: 2 ^ (3 ^ 2) = 2 ^ 9 = 512, whereas (2 ^ 3) ^ 2 would give
		// 64.
		assertEquals(512, run("2 ^ 3 ^ 2"));
		// a is still 7 from the first statement, so -(7 - 6) = -1.
		assertEquals(-1, run("-(a - 6)"));
		// max(7, 2) / 2 + sqrt(1) = 3.5 + 1 = 4.5.
		assertEquals(4.5, run("b = max(a, 2) / 2 + sqrt(1)"));
		assertEquals(4.5, ScriptManager.getCurrent().getVariables().get("b"));
	}

	@Test
	void badStatementsGiveTheirExceptions() throws Exception {
		new ScriptManager(true);
		assertThrows(PolynomException.class, () -> run("y = unknown + 1"));
		assertThrows(PolynomException.class, () -> run("y = (1 + 2"));
		assertThrows(PolynomException.class, () -> run("1x = 2"));
		assertThrows(MethodCallException.class, () -> run("y = nofunction(1)"));
		assertThrows(MethodCallException.class, () -> run("y = sqrt(1, 2)"));
		// message() reports its text by throwing, and the exception's message is exactly the
		// quoted argument.
		assertEquals("Check the input", assertThrows(ScriptInformationException.class, () -> run("message(\"Check the input\")"))
				.getMessage());
	}

	@Test
	void templateRunsAfterItsVariables(@TempDir Path dir) throws Exception {
		Path template = Files.writeString(dir.resolve("t.script"), "b = a * 2;\nc = b + 1;");
		// The variables argument keeps its quotes. a = 3 gives b = 6 and then c = 7.
		assertTrue(Evince.runTemplate(new String[] { "-template=" + template, "-variables=\"a=3;\"", "-offline" }));
		assertEquals(7, ScriptManager.getCurrent().getVariables().get("c"));
		Path failing = Files.writeString(dir.resolve("f.script"), "d = nofunction(1);");
		// A template whose statement fails makes runTemplate return false.
		assertFalse(Evince.runTemplate(new String[] { "-template=" + failing, "-offline" }));
	}

	@Test
	void externalScriptGetsItsPathAndVariablesWithSpaces(@TempDir Path dir) throws Exception {
		String classPath = System.getProperty("java.class.path");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		manifest.getMainAttributes().putValue("Main-Class", Evince.class.getName());
		// Class-Path entries are separated by spaces, so each classpath entry is written as a URI,
		// in which spaces are percent-encoded.
		manifest.getMainAttributes().putValue("Class-Path", Arrays.stream(classPath.split(File.pathSeparator))
				.map(entry -> new File(entry).toURI().toString()).collect(Collectors.joining(" ")));
		// The jar holds only a manifest, whose Main-Class and Class-Path make it start Evince from
		// the test's classes.
		new JarOutputStream(Files.newOutputStream(dir.resolve("Evince.jar")), manifest).close();
		// The space in the file name checks that the script path reaches the external run in one
		// piece.
		Files.writeString(dir.resolve("my template.script"), "b = a * 2;");
		Path output = dir.resolve("output.txt");
		// The child's working folder is dir, next to Evince.jar, and its standard output goes to
		// output.txt for the check below.
		Process caller = new ProcessBuilder(IniManager.getJavaRunPath(), "-cp", classPath, ExternalCaller.class.getName())
				.directory(dir.toFile()).redirectOutput(output.toFile()).start();
		try {
			// The wait is bounded, and destroy in finally ends a child that hangs.
			assertTrue(caller.waitFor(30, TimeUnit.SECONDS));
		} finally {
			caller.destroy();
		}
		// a = 3 passed to the external run gives b = 6 in its output.
		assertTrue(Files.readString(output).contains("b = 6"));
	}

	/** A program run in the folder of Evince.jar, where ScriptExternal looks for it. */
	public static class ExternalCaller {
		public static void main(String[] args) throws Exception {
			new ScriptExternal().runEvinceExternalScript("my template.script", "a = 3;");
		}
	}
}
