package se.telsatia.map.common.error;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Logs exceptions and reports them to the user. The message exceptions carry a text meant for
 * the user, a dialog title and the JOptionPane message type to show it with.
 */
public class ErrorHandler {

	public static void logAndReportException(Throwable e) {
		logAndReportException(e.getMessage(), e);
	}

	public static void logAndReportException(String msg, Throwable e) {
		Logg.error(msg, e);
	}

	/**
	 * Logs the exception and shows its message in an error dialog when there is a screen.
	 */
	public static void logAndShowEvinceErrorDialogForException(Throwable e) {
		Logg.error(e.getMessage(), e);
		if (!GraphicsEnvironment.isHeadless()) {
			JOptionPane.showMessageDialog(null, String.valueOf(e.getMessage()), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public static class MessageException extends RuntimeException {
		private final String title;
		private final int optionType;

		public MessageException(String message, String title, int optionType) {
			super(message);
			this.title = title;
			this.optionType = optionType;
		}

		public String getTitle() {
			return title;
		}

		public int getOptionType() {
			return optionType;
		}
	}

	public static class InformationMessageException extends MessageException {
		public InformationMessageException(String message) {
			this(message, "Information");
		}

		public InformationMessageException(String message, String title) {
			super(message, title, JOptionPane.INFORMATION_MESSAGE);
		}
	}

	public static class WarningMessageException extends MessageException {
		public WarningMessageException(String message) {
			super(message, "Warning", JOptionPane.WARNING_MESSAGE);
		}
	}

	public static class ErrorMessageException extends MessageException {
		public ErrorMessageException(String message) {
			super(message, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
