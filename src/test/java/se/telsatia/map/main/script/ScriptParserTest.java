package se.telsatia.map.main.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.telsatia.map.common.polynom.PolynomException;
import se.telsatia.map.main.Evince;

class ScriptParserTest {
	private final ScriptParser parser = new ScriptParser(true);

	private double run(String statement) throws Exception {
		return parser.executeFunction(parser.parseScript(statement));
	}

	@Test
	void expressionsFollowPrecedenceAndVariablesAreShared() throws Exception {
		new ScriptManager(true);
		assertEquals(7, run("a = 1 + 2 * 3"));
		assertEquals(512, run("2 ^ 3 ^ 2"));
		assertEquals(-1, run("-(a - 6)"));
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
		assertEquals("Check the input", assertThrows(ScriptInformationException.class, () -> run("message(\"Check the input\")"))
				.getMessage());
	}

	@Test
	void templateRunsAfterItsVariables(@TempDir Path dir) throws Exception {
		Path template = Files.writeString(dir.resolve("t.script"), "b = a * 2;\nc = b + 1;");
		assertTrue(Evince.runTemplate(new String[] { "-template=" + template, "-variables=\"a=3;\"", "-offline" }));
		assertEquals(7, ScriptManager.getCurrent().getVariables().get("c"));
		Path failing = Files.writeString(dir.resolve("f.script"), "d = nofunction(1);");
		assertFalse(Evince.runTemplate(new String[] { "-template=" + failing, "-offline" }));
	}
}
