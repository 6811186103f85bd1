package se.telsatia.map.main.script;

/**
 * A parsed statement: the variable it assigns (token; null for a bare expression) and its
 * expression, as text and as the value it last got.
 */
public class VariableNode {
	private final String token;
	private final String expression;
	private double value = Double.NaN;

	public VariableNode(String token, String expression) {
		this.token = token;
		this.expression = expression;
	}

	public String getToken() {
		return token;
	}

	public String getExpression() {
		return expression;
	}

	public double getValue() {
		return value;
	}

	void setValue(double value) {
		this.value = value;
	}

	/** The value as text, whole numbers without decimals. */
	public String getValueStr() {
		return value == Math.rint(value) && Math.abs(value) < 1e15 ? String.valueOf((long) value) : String.valueOf(value);
	}
}
