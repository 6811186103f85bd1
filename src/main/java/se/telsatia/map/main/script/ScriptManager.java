package se.telsatia.map.main.script;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import se.telsatia.map.common.polynom.PolynomException;

/**
 * The scripts of the program: the variables they share and the running of template scripts.
 * The latest manager made is the one parsers use; silent ones print nothing but print() output.
 */
public class ScriptManager {
	private static ScriptManager current;
	private final Map<String, Double> variables = new LinkedHashMap<>();
	private final boolean silent;

	public ScriptManager(boolean silent) {
		this.silent = silent;
		current = this;
	}

	/** The manager in use, made when there is none. */
	public static synchronized ScriptManager getCurrent() {
		return current == null ? new ScriptManager(true) : current;
	}

	public Map<String, Double> getVariables() {
		return variables;
	}

	/**
	 * Runs the template script file after the variable statements, both ';'-separated, such as
	 * "a=1;b=2;". Stops at the first statement that fails.
	 */
	public void runTemplate(File template, String variableStatements)
			throws IOException, PolynomException, MethodCallException, ScriptInformationException {
		ScriptParser parser = new ScriptParser(silent);
		runStatements(parser, variableStatements == null ? "" : variableStatements);
		runStatements(parser, Files.readString(template.toPath()));
	}

	private static void runStatements(ScriptParser parser, String script)
			throws PolynomException, MethodCallException, ScriptInformationException {
		for (String statement : script.split(";")) {
			if (!statement.isBlank()) {
				parser.executeFunction(parser.parseScript(statement));
			}
		}
	}
}
