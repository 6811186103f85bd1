/*
 * Appends escaped text to one buffer that opens with the html tag; toString adds the closing tag
 * to a new string, so the buffer is unchanged and more can be added later.
 */
package se.telsatia.map.common;

/** Builds a small HTML text for Swing labels and previews; values are escaped. */
public class HtmlBuilder {
	private final StringBuilder html = new StringBuilder("<html>");

	public void addBold(String text) {
		html.append("<b>").append(escape(text)).append("</b>");
	}

	public void addBreak() {
		html.append("<br>");
	}

	public void startTable() {
		html.append("<table>");
	}

	public void addDataRow(String name, String value) {
		html.append("<tr><td>").append(escape(name)).append("</td><td>").append(escape(value)).append("</td></tr>");
	}

	public void endTable() {
		html.append("</table>");
	}

	/**
	 * The ampersand is replaced first so the entities made for angle brackets are not escaped
	 * again.
	 */
	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public String toString() {
		return html + "</html>";
	}
}
