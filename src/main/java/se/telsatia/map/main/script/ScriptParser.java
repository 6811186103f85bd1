/*
 * Evaluates script statements by recursive descent. parseScript splits a statement at its first
 * '=' into a name and expression text. executeFunction keeps that text and a cursor in the fields
 * text and pos, then walks expression, term, power, unary, primary and call. Each level consumes
 * input through take and computes its value at once, without building a tree. Results go to the
 * variables of ScriptManager.getCurrent(), so they outlive the parser. Because text and pos are
 * shared fields, one parser can run only one statement at a time.
 */
package se.telsatia.map.main.script;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.telsatia.map.common.polynom.PolynomException;
import se.telsatia.map.common.progress.ProgressManager;

/**
 * Reads and runs script statements: "name = expression" assigns a variable of the ScriptManager
 * in use, a bare expression sets "ans". Expressions have numbers, variables, + - * / ^, brackets
 * and the functions abs, sqrt, exp, log, sin, cos, min, max, print (writes its value) and
 * message (stops with a ScriptInformationException).
 */
public class ScriptParser {
	private final boolean silent;
	private ProgressManager progressManager;
	private String text;
	/**
	 * Index into text. Each reading method advances it past what it consumed.
	 */
	private int pos;

	public ScriptParser(boolean silent) {
		this.silent = silent;
	}

	/** The progress shown while statements run; null for none. */
	public void setProgressManager(ProgressManager progressManager) {
		this.progressManager = progressManager;
	}

	/** Reads a statement; its expression is checked when it runs. */
	public VariableNode parseScript(String statement) throws PolynomException {
		String s = statement.trim();
		// Splits at the first '=' only. "a = b = 1" gives name "a" and expression "b = 1", which
		// fails at the second '='. "x==1" fails the same way.
		int equals = s.indexOf('=');
		if (equals < 0) {
			return new VariableNode(null, s);
		}
		String name = s.substring(0, equals).trim();
		// The name must start with a letter or underscore, so "2x = 1" throws.
		if (!name.matches("[A-Za-z_][A-Za-z_0-9]*")) {
			throw new PolynomException("Not a variable name: " + name);
		}
		return new VariableNode(name, s.substring(equals + 1));
	}

	/** Computes the statement's expression and assigns it; returns the value. */
	public double executeFunction(VariableNode node) throws PolynomException, MethodCallException,
			ScriptInformationException {
		if (progressManager != null) {
			progressManager.setInfoText("Running " + (node.getToken() == null ? node.getExpression() : node.getToken()));
		}
		text = node.getExpression();
		pos = 0;
		double value = expression();
		// Anything left after a full expression is an error. In "1 2", the 2 is reported as
		// unexpected.
		skipSpaces();
		if (pos < text.length()) {
			throw new PolynomException("Unexpected '" + text.charAt(pos) + "' in " + text.trim());
		}
		node.setValue(value);
		// A bare expression stores its value under "ans", so later statements can read it.
		ScriptManager.getCurrent().getVariables().put(node.getToken() == null ? "ans" : node.getToken(), value);
		if (!silent) {
			System.out.println((node.getToken() == null ? "ans" : node.getToken()) + " = " + node.getValueStr());
		}
		return value;
	}

	/** Ends the parser's use; its variables stay with the ScriptManager. */
	public void cleanUp() {
		progressManager = null;
	}

	private void skipSpaces() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	/**
	 * Skips spaces first, so operators and brackets may have spaces around them.
	 */
	private boolean take(char c) {
		skipSpaces();
		if (pos < text.length() && text.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	/**
	 * The loop makes + and - left-associative: "5-2-1" gives (5-2)-1 = 2.
	 */
	private double expression() throws PolynomException, MethodCallException, ScriptInformationException {
		double value = term();
		while (true) {
			if (take('+')) {
				value += term();
			} else if (take('-')) {
				value -= term();
			} else {
				return value;
			}
		}
	}

	private double term() throws PolynomException, MethodCallException, ScriptInformationException {
		double value = power();
		while (true) {
			if (take('*')) {
				value *= power();
			} else if (take('/')) {
				value /= power();
			} else {
				return value;
			}
		}
	}

	private double power() throws PolynomException, MethodCallException, ScriptInformationException {
		double base = unary();
		// Recursion makes ^ right-associative: 2^3^2 = 2^9 = 512. The base comes from unary, so
		// -2^2 is (-2)^2 = 4.
		return take('^') ? Math.pow(base, power()) : base;
	}

	private double unary() throws PolynomException, MethodCallException, ScriptInformationException {
		if (take('-')) {
			return -unary();
		}
		// A leading '+' is skipped.
		take('+');
		return primary();
	}

	private double primary() throws PolynomException, MethodCallException, ScriptInformationException {
		skipSpaces();
		if (take('(')) {
			double value = expression();
			if (!take(')')) {
				throw new PolynomException("Missing ')' in " + text.trim());
			}
			return value;
		}
		int start = pos;
		// The number runs over letters, digits, '.', and a sign that follows an 'e', so "1.5e-3"
		// reads as 0.0015. Letters are taken in too, so "2x" fails as "Not a number: 2x".
		if (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
			while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '.'
					|| ((text.charAt(pos) == '-' || text.charAt(pos) == '+') && Character.toLowerCase(text.charAt(pos - 1)) == 'e'))) {
				pos++;
			}
			try {
				return Double.parseDouble(text.substring(start, pos));
			} catch (NumberFormatException e) {
				throw new PolynomException("Not a number: " + text.substring(start, pos));
			}
		}
		if (pos < text.length() && text.charAt(pos) == '"') {
			throw new PolynomException("Text is only allowed in message(): " + text.trim());
		}
		// start is already past any spaces, since the skipSpaces and take calls above ran first.
		while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
			pos++;
		}
		String name = text.substring(start, pos);
		if (name.isEmpty()) {
			// "1+" ends with "Missing value", while "1+*2" reports the '*'.
			throw new PolynomException(pos < text.length() ? "Unexpected '" + text.charAt(pos) + "' in " + text.trim()
					: "Missing value in " + text.trim());
		}
		// A name followed by '(' is always a function call, even when a variable has that name.
		if (take('(')) {
			return call(name);
		}
		Map<String, Double> variables = ScriptManager.getCurrent().getVariables();
		if (!variables.containsKey(name)) {
			throw new PolynomException("Unknown variable: " + name);
		}
		return variables.get(name);
	}

	private double call(String name) throws PolynomException, MethodCallException, ScriptInformationException {
		if (name.equals("message")) {
			skipSpaces();
			// The argument must begin with a quote. The message runs to the next quote, e.g.
			// message("done") ends the statement with "done", and the rest of the text is not
			// read.
			int end = text.indexOf('"', pos + 1);
			if (pos >= text.length() || text.charAt(pos) != '"' || end < 0) {
				throw new PolynomException("message() takes a text in quotes");
			}
			throw new ScriptInformationException(text.substring(pos + 1, end));
		}
		List<Double> args = new ArrayList<>();
		// "f()" gives an empty argument list.
		if (!take(')')) {
			do {
				args.add(expression());
			} while (take(','));
			if (!take(')')) {
				throw new PolynomException("Missing ')' after the arguments of " + name);
			}
		}
		int count = args.size();
		switch (name) {
			case "abs":
			case "sqrt":
			case "exp":
			case "log":
			case "sin":
			case "cos":
			case "print":
				// print writes its value through VariableNode's formatting even when the parser is
				// silent, e.g. print(2.0) prints "2".
				if (count != 1) {
					throw new MethodCallException(name + "() takes 1 argument, not " + count);
				}
				double x = args.get(0);
				switch (name) {
					case "abs":
						return Math.abs(x);
					case "sqrt":
						return Math.sqrt(x);
					case "exp":
						return Math.exp(x);
					case "log":
						// Math.log is the natural log. It gives NaN for negative input, as sqrt
						// does, instead of an error.
						return Math.log(x);
					case "sin":
						return Math.sin(x);
					case "cos":
						return Math.cos(x);
					default:
						VariableNode shown = new VariableNode(null, "");
						shown.setValue(x);
						System.out.println(shown.getValueStr());
						return x;
				}
			case "min":
			case "max":
				if (count == 0) {
					throw new MethodCallException(name + "() takes at least 1 argument");
				}
				// The count check above means getAsDouble always finds a value: min(3, 1, 2) gives
				// 1.
				return name.equals("min") ? args.stream().mapToDouble(Double::doubleValue).min().getAsDouble()
						: args.stream().mapToDouble(Double::doubleValue).max().getAsDouble();
			default:
				throw new MethodCallException("Unknown function: " + name);
		}
	}
}
