/*
 * Shows one plot in a window: showPlot puts the plot in the centre and its accessor panel, when
 * there is one, on the east side, then marks the plot's float plot window as created for this
 * window. Closing the window marks it as not created again. The label below the plot is filled
 * through setStatus. The Edit menu's copy paints the plot with createImage and puts the picture on
 * the clipboard. The File menu's save writes the plot with its own save method. The field base
 * stays null until showPlot, and the menu and close actions read it, so showPlot must run before
 * the window is used.
 */
package se.telsatia.map.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import se.telsatia.map.common.RandomOutputStream;
import se.telsatia.map.common.error.ErrorHandler;
import se.telsatia.map.common.swing.filechooser.jopensaveDialog;
import se.telsatia.map.main.window.AbstractWindow_GUI;
import se.telsatia.map.plot.axisplot.AbstractPlotBaseWindow;
import se.telsatia.map.plot.axisplot.ImageSelection;

/**
 * The window of one plot, with the plot's settings beside it. Edit copies the plot as a picture;
 * File saves the plot, which the main window's File menu opens again.
 */
public class Plot_GUI extends AbstractWindow_GUI {
	public static final String PLOT_EXTENSION = "eplot";
	private AbstractPlotBaseWindow base;
	private final JLabel status = new JLabel(" ");

	public Plot_GUI(Project_GUI project) {
		super(project, "Plot");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("File");
		file.add(Project_GUI.item("Save plot...", this::savePlot));
		JMenu edit = new JMenu("Edit");
		edit.add(Project_GUI.item("Copy image", this::copyImage));
		JCheckBoxMenuItem freehand = new JCheckBoxMenuItem("Free hand selection");
		// The listener reads base only when the box is toggled, so it reaches the plot given later
		// to showPlot, and it passes the box's new state each time.
		freehand.addActionListener(e -> base.getFloatPlotWindow().setFreehandSelection(freehand.isSelected()));
		edit.add(freehand);
		bar.add(file);
		bar.add(edit);
		setJMenuBar(bar);
		add(status, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				// Undoes the setCreated(this, true) of showPlot. windowClosed fires once the
				// window is disposed, which DISPOSE_ON_CLOSE does when the user closes it.
				base.getFloatPlotWindow().setCreated(Plot_GUI.this, false);
			}
		});
	}

	/** Shows the plot and tells it that its window is open. */
	public void showPlot(AbstractPlotBaseWindow base) {
		this.base = base;
		// Links the plot back to this window, so Project_GUI.showPlot can raise it instead of
		// opening a second one, and doQuickInteraction can write to its status label.
		base.setPlot_GUI(this);
		setTitle(base.toString());
		add(base, BorderLayout.CENTER);
		if (base.getFloatPlotWindow().getAccessorPanel() != null) {
			add(base.getFloatPlotWindow().getAccessorPanel(), BorderLayout.EAST);
		}
		setPreferredSize(new Dimension(700, 520));
		pack();
		setLocationRelativeTo(getProject_GUI());
		base.getFloatPlotWindow().setCreated(this, true);
		setVisible(true);
	}

	/** Shows a text, such as the object under the mouse, below the plot. */
	public void setStatus(String text) {
		// A single space keeps the label's height when there is no text, and newlines become two
		// spaces so the text stays on the label's one line, e.g. "a\nb" is shown as "a  b".
		status.setText(text == null || text.isEmpty() ? " " : text.replace("\n", "  "));
	}

	/** The plot drawn as a picture of its current size. */
	public BufferedImage createImage() {
		// BufferedImage rejects a width or height of 0, which the plot has before it is laid out,
		// so both sizes are kept at least 1.
		BufferedImage image = new BufferedImage(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()),
				BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		base.paint(g);
		g.dispose();
		return image;
	}

	private void copyImage() {
		ImageSelection selection = new ImageSelection(createImage());
		// With a null owner, nothing is told when other content later replaces the picture on the
		// clipboard.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
	}

	private void savePlot() {
		jopensaveDialog dialog = new jopensaveDialog("Save plot", this);
		dialog.addExtension(PLOT_EXTENSION, "Evince plot (*." + PLOT_EXTENSION + ")");
		if (dialog.saveshow()) {
			try (RandomOutputStream out = new RandomOutputStream(new FileOutputStream(dialog.getSelectedFile()))) {
				base.save(out);
			} catch (IOException e) {
				// Catches failures to open the chosen file, failures while the plot is written,
				// and failures while the try-with-resources block closes the stream.
				ErrorHandler.logAndShowEvinceErrorDialogForException(e);
			}
		}
	}
}
