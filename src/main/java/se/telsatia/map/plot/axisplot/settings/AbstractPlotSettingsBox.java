package se.telsatia.map.plot.axisplot.settings;

import javax.swing.JComboBox;

import se.telsatia.map.common.swing.ComboItem;

/**
 * A choice of how a layer is drawn, such as the variable on an axis or the colouring. Each entry
 * is a ComboItem whose object is the type number it stands for.
 */
public abstract class AbstractPlotSettingsBox extends JComboBox<Object> {

	/** Adds an entry of the given type. */
	public void addType(String text, Object type) {
		addItem(new ComboItem(text, type));
	}

	/** The type number of the selected entry, or -1. */
	public int getSelectedType() {
		return typeOf(getSelectedItem());
	}

	/** The type number an entry stands for, or -1. */
	protected int typeOf(Object entry) {
		Object object = objectOf(entry);
		return object instanceof Integer ? (Integer) object : -1;
	}

	/** The object an entry holds, or null when it is no ComboItem. */
	protected static Object objectOf(Object entry) {
		return entry instanceof ComboItem ? ((ComboItem) entry).getObject() : null;
	}

	/** Selects the entry of the given type; index is the entry among several of that type. */
	public void setSelected(int type, int index) {
		for (int i = 0; i < getItemCount(); i++) {
			if (typeOf(getItemAt(i)) == type && index-- == 0) {
				setSelectedIndex(i);
				return;
			}
		}
	}

	/** Tells the listeners again, after the data behind the box changed. */
	public void forceUpdate() {
		fireActionEvent();
	}
}
