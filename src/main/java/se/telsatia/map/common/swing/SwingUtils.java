package se.telsatia.map.common.swing;

import java.awt.Component;
import java.awt.Container;
import java.util.Objects;

/** Searches of Swing component trees. */
public class SwingUtils {

	/**
	 * The first descendant of the container, depth first, of the given type whose bean property
	 * (read through "is" or "get") equals the value; null when there is none.
	 */
	public static <T> T getDescendantOfType(Class<T> clazz, Container container, String property, Object value) {
		for (Component comp : container.getComponents()) {
			if (clazz.isInstance(comp) && Objects.equals(readProperty(comp, property), value)) {
				return clazz.cast(comp);
			}
			if (comp instanceof Container) {
				T found = getDescendantOfType(clazz, (Container) comp, property, value);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Object readProperty(Component comp, String property) {
		for (String prefix : new String[] { "is", "get" }) {
			try {
				return comp.getClass().getMethod(prefix + property).invoke(comp);
			} catch (ReflectiveOperationException e) {
				// try the other prefix
			}
		}
		return null;
	}
}
