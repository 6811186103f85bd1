package se.telsatia.map.test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Drives Swing windows in tests as a user would: buttons, fields and the messages shown. */
public class SwingDriver {

	/** Presses the button later on the event thread, so that a modal window does not block. */
	public static void click(Container window, String text) throws Exception {
		SwingUtilities.invokeLater(() -> {
			for (AbstractButton button : findAll(window, AbstractButton.class)) {
				if (text.equals(button.getText()) && button.isEnabled() && button.isShowing()) {
					button.doClick();
					return;
				}
			}
		});
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Fills the container's index-th editable field. */
	public static void setText(Container container, int index, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> findAll(container, JTextComponent.class).stream().filter(JTextComponent::isEditable)
				.toList().get(index).setText(text));
	}

	/** Waits up to ten seconds for a shown dialog of the given title. */
	public static JDialog dialog(String title) throws Exception {
		for (int wait = 0; wait < 200; wait++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
					return (JDialog) window;
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** Waits for count messages, closing each one as it shows. */
	public static List<String> messages(int count) throws Exception {
		List<String> shown = new ArrayList<>();
		for (int wait = 0; wait < 200 && shown.size() < count; wait++) {
			for (Window window : Window.getWindows()) {
				JOptionPane pane = window instanceof JDialog && window.isShowing() ? find((Container) window, JOptionPane.class) : null;
				if (pane != null) {
					shown.add(String.valueOf(pane.getMessage()));
					SwingUtilities.invokeAndWait(window::dispose);
				}
			}
			Thread.sleep(50);
		}
		return shown;
	}

	public static <T> T find(Container container, Class<T> type) {
		List<T> all = findAll(container, type);
		return all.isEmpty() ? null : all.get(0);
	}

	public static <T> List<T> findAll(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component comp : container.getComponents()) {
			if (type.isInstance(comp)) {
				found.add(type.cast(comp));
			}
			if (comp instanceof Container) {
				found.addAll(findAll((Container) comp, type));
			}
		}
		return found;
	}
}
