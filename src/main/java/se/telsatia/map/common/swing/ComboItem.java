package se.telsatia.map.common.swing;

/** An entry of a combo box: a text and the object it stands for. */
public class ComboItem {
	private final String text;
	private final Object object;

	public ComboItem(String text, Object object) {
		this.text = text;
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	@Override
	public String toString() {
		return text;
	}
}
