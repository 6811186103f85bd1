package se.telsatia.map.common.progress;

import java.awt.BorderLayout;
import java.awt.Dialog;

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
    Thread worker = new Thread(() -> {
      try {
        result = doWork();
      } finally {
        Finish();
      }
    });
    worker.start();
    dialog.setVisible(true);
    try {
      worker.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  public Object getResult() {
    return result;
  }
}
