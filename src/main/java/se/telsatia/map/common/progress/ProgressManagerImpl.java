package se.telsatia.map.common.progress;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Runs doWork while a modal progress window over the parent shows the info text. Without a
 * parent, or off the event thread, doWork runs directly.
 */
public abstract class ProgressManagerImpl implements ProgressManager {
	private final JComponent parent;
	private final JLabel infoLabel = new JLabel(" ");
	private JDialog dialog;
	private Object result;
	private volatile boolean done;

	public ProgressManagerImpl() {
		this(null);
	}

	public ProgressManagerImpl(JComponent parent) {
		this.parent = parent;
	}

	public abstract Object doWork();

	@Override
	public void setInfoText(String text) {
		SwingUtilities.invokeLater(() -> infoLabel.setText(text));
	}

	/** Closes the progress window; the work itself goes on. */
	public void Finish() {
		if (dialog != null) {
			SwingUtilities.invokeLater(dialog::dispose);
		}
	}

	public void invokeNow() {
		if (parent == null || !SwingUtilities.isEventDispatchThread()) {
			result = doWork();
			return;
		}
		dialog = new JDialog(SwingUtilities.getWindowAncestor(parent), "Working", Dialog.ModalityType.APPLICATION_MODAL);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		infoLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		dialog.add(infoLabel, BorderLayout.NORTH);
		dialog.add(bar, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		// The work may show its own dialogs after Finish, so the event thread keeps dispatching
		// events while it waits for the work to end.
		SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
		Thread worker = new Thread(() -> {
			try {
				result = doWork();
			} finally {
				done = true;
				Finish();
				SwingUtilities.invokeLater(loop::exit);
			}
		});
		worker.start();
		dialog.setVisible(true);
		if (!done) {
			loop.enter();
		}
	}

	public Object getResult() {
		return result;
	}
}
