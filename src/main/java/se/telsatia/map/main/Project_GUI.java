/*
 * Keeps the project's data in a JTree whose DefaultMutableTreeNodes wrap DataTreeInterface
 * objects. An import adds a DataContainer and its children under the root, a plot made from a
 * matrix goes beside that matrix, and an opened plot goes under the root. Tree nodes are found
 * again by walking the tree depth-first and comparing the user objects by identity. A right click
 * offers the PLOTS types for a matrix, plus whatever the node adds itself. showPlot reuses a
 * plot's open window. The interaction methods walk all plots in the tree to pass selections and
 * the hovered object between plot windows.
 */
package se.telsatia.map.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import se.telsatia.image.dataimport.ImageImportInfo;
import se.telsatia.map.InitClass;
import se.telsatia.map.common.RandomInputStream;
import se.telsatia.map.common.cleanup.MemoryMonitor;
import se.telsatia.map.common.interaction.InteractionArray;
import se.telsatia.map.common.error.ErrorHandler;
import se.telsatia.map.common.opensave.ImportPreviewPanel;
import se.telsatia.map.common.swing.filechooser.ExtensionFilter;
import se.telsatia.map.common.swing.filechooser.jopensaveDialog;
import se.telsatia.map.dataimport.AbstractImportInfo;
import se.telsatia.map.dataimport.ImportWizard;
import se.telsatia.map.dataimport.xls.XlsImportInfo;
import se.telsatia.map.datasetcontainer.DataContainer;
import se.telsatia.map.datasetcontainer.DataTreeInterface;
import se.telsatia.map.datasetcontainer.matrix.AbstractDataMatrix;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.AbstractAxisPlot;
import se.telsatia.map.plot.axisplot.AbstractPlotBaseWindow;
import se.telsatia.map.plot.axisplot.plot2D.pie.Pie2D;
import se.telsatia.map.plot.axisplot.plot2D.radar.Radar2D;
import se.telsatia.map.plot.axisplot.plot2D.spectral.Spectral2D;
import se.telsatia.map.plot.axisplot.plot2D.serie.histogram.Histogram2D;
import se.telsatia.map.plot.axisplot.plot2D.serie.serie2D.box.Box2D;
import se.telsatia.map.register.wizard.RegisterWizard;
import se.telsatia.map.register.RegisterKeyManager;

/**
 * The main window: the project's data tree, with imported data and the plots made from it. A
 * right click on a node opens its popup menu.
 */
public class Project_GUI extends JFrame {
	/** The plots a matrix's popup offers, by name. */
	private static final Map<String, BiFunction<Plot_GUI, PlotInit, AbstractPlotBaseWindow>> PLOTS = new LinkedHashMap<>();

	static {
		// The LinkedHashMap keeps this order in the Plot submenu. Each factory is a constructor
		// that takes the plot window, which is null at creation, and a PlotInit.
		PLOTS.put("Pie chart", Pie2D::new);
		PLOTS.put("Box plot", Box2D::new);
		PLOTS.put("Histogram", Histogram2D::new);
		PLOTS.put("Radar plot", Radar2D::new);
		PLOTS.put("Spectra", Spectral2D::new);
	}

	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("Project");
	private final DefaultTreeModel treeModel = new DefaultTreeModel(root);
	private final JTree tree = new JTree(treeModel);
	/** Built hidden at start, so that it records the data made before it is first shown. */
	private final MemoryMonitor memoryMonitor = new MemoryMonitor(false);

	public Project_GUI() {
		super("Evince " + InitClass.getEvinceVersion().format(true));
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("File");
		file.add(item("Import...", this::importData));
		file.add(item("Open plot...", this::openPlot));
		file.add(item("Exit", () -> System.exit(0)));
		JMenu tools = new JMenu("Tools");
		// The monitor already exists, hidden, from construction. This item only shows it and
		// starts its timer.
		tools.add(item("Memory monitor", memoryMonitor::showAndStartTimer));
		tools.add(item("License...", () -> new RegisterWizard(RegisterKeyManager.getRegInfo()).executeWizard()));
		bar.add(file);
		bar.add(tools);
		setJMenuBar(bar);
		tree.setName("dataTree");
		// Both press and release are handled because the popup trigger comes on press on some
		// platforms and on release on others. showPopup checks isPopupTrigger, so only one of the
		// two opens a menu.
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
		});
		add(new JScrollPane(tree), BorderLayout.CENTER);
		setPreferredSize(new Dimension(800, 600));
		pack();
		setLocationRelativeTo(null);
	}

	/** A menu item that runs the action. */
	public static JMenuItem item(String text, Runnable action) {
		JMenuItem item = new JMenuItem(text);
		// The ActionEvent is dropped. The action runs on the event dispatch thread, like any Swing
		// listener.
		item.addActionListener(e -> action.run());
		return item;
	}

	private void showPopup(MouseEvent e) {
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		// A click below the last row gives a null path and is ignored, like any press or release
		// that is not a popup trigger.
		if (!e.isPopupTrigger() || path == null) {
			return;
		}
		// Selects the row under the mouse, so the popup's actions refer to the row the user sees
		// selected.
		tree.setSelectionPath(path);
		// The cast holds because addData inserts only DefaultMutableTreeNode objects.
		Object node = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		JPopupMenu menu = new JPopupMenu();
		if (node instanceof AbstractDataMatrix) {
			final AbstractDataMatrix matrix = (AbstractDataMatrix) node;
			JMenu plots = new JMenu("Plot");
			for (Map.Entry<String, BiFunction<Plot_GUI, PlotInit, AbstractPlotBaseWindow>> plot : PLOTS.entrySet()) {
				// Each item's lambda captures its own map entry, so it passes that entry's name
				// and factory to createPlot.
				plots.add(item(plot.getKey(), () -> createPlot(matrix, plot.getKey(), plot.getValue())));
			}
			menu.add(plots);
		}
		// The menu, with any Plot submenu built above, is shown only when the node is a
		// DataTreeInterface and its addToPopup returns true. The root's user object is a String,
		// so the root never gets a menu.
		if (node instanceof DataTreeInterface
				&& ((DataTreeInterface) node).addToPopup(this, (DataTreeInterface) node, e.getPoint(), menu, false)) {
			menu.show(tree, e.getX(), e.getY());
		}
	}

	/** Asks for files, imports them with the import of their kind and adds the data to the tree. */
	public void importData() {
		// The order of this array sets the order of the file filters and of the preview panel's
		// readers.
		AbstractImportInfo[] infos = { new XlsImportInfo(), new ImageImportInfo() };
		jopensaveDialog dialog = new jopensaveDialog("Import", this);
		dialog.setPreview(new ImportPreviewPanel(infos), true);
		for (AbstractImportInfo info : infos) {
			dialog.addExtension(info);
		}
		dialog.addAllSupported();
		dialog.addAllFiles();
		dialog.setMultiSelectionEnabled(true);
		if (dialog.openshow()) {
			ExtensionFilter filter = dialog.getMatchingFilter();
			// With no matching filter, the message names only the first selected file, even when
			// several were chosen.
			if (filter == null) {
				JOptionPane.showMessageDialog(this, "There is no import for " + dialog.getSelectedFile().getName(),
						"Import", JOptionPane.ERROR_MESSAGE);
				return;
			}
			File[] files = dialog.getSelectedFiles();
			// If getSelectedFiles is empty, the single selected file is used instead. All files go
			// to the reader of the one matching filter.
			importFiles((AbstractImportInfo) filter.getReader(), files.length > 0 ? files : new File[] { dialog.getSelectedFile() });
		}
	}

	public void importFiles(AbstractImportInfo info, File[] files) {
		try {
			// The wizard gets the first file's name. A null result adds nothing to the tree.
			DataContainer data = new ImportWizard(info, files).execute(this, jopensaveDialog.getFileName(files[0]));
			if (data != null) {
				addData(null, data);
			}
		} catch (Exception e) {
			ErrorHandler.logAndShowEvinceErrorDialogForException(e);
		}
	}

	/** Adds the node, and a container's children, below the tree node of parent (the root if null). */
	public void addData(DataTreeInterface parent, DataTreeInterface node) {
		// A non-null parent must already be in the tree for findNode to find its node.
		DefaultMutableTreeNode parentNode = parent == null ? root : findNode(parent);
		DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node);
		// Appends as the last child. insertNodeInto notifies the model's listeners, so the JTree
		// updates.
		treeModel.insertNodeInto(treeNode, parentNode, parentNode.getChildCount());
		if (node instanceof DataContainer) {
			// Only one level of children is added. A child that is itself a container gets a node,
			// but its own children do not.
			for (DataTreeInterface child : ((DataContainer) node).getChildren()) {
				treeModel.insertNodeInto(new DefaultMutableTreeNode(child), treeNode, treeNode.getChildCount());
			}
		}
		tree.expandPath(new TreePath(treeNode.getPath()));
	}

	public void removeNode(DataTreeInterface node) {
		DefaultMutableTreeNode treeNode = findNode(node);
		if (treeNode != null) {
			// Also removes the data from its container's child list, so the container and the tree
			// agree.
			if (node.getTreeParent() instanceof DataContainer) {
				((DataContainer) node.getTreeParent()).getChildren().remove(node);
			}
			treeModel.removeNodeFromParent(treeNode);
			// Purges each matrix in the removed subtree, the node itself included, once it is out
			// of the tree.
			for (AbstractDataMatrix matrix : findAll(treeNode, AbstractDataMatrix.class)) {
				matrix.purge();
			}
		}
	}

	/** The objects of the type in the tree below node, node's own included. */
	private <T> List<T> findAll(DefaultMutableTreeNode node, Class<T> type) {
		List<T> found = new ArrayList<>();
		// The depth-first order visits children before their parent.
		for (Enumeration<TreeNode> e = node.depthFirstEnumeration(); e.hasMoreElements();) {
			Object object = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
			if (type.isInstance(object)) {
				found.add(type.cast(object));
			}
		}
		return found;
	}

	private DefaultMutableTreeNode findNode(DataTreeInterface node) {
		for (Enumeration<TreeNode> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) e.nextElement();
			// Compares by identity, so two equal but distinct objects each keep their own node.
			// The first match in depth-first order wins.
			if (treeNode.getUserObject() == node) {
				return treeNode;
			}
		}
		return null;
	}

	/** Makes a plot of the matrix, adds it to the tree beside the matrix and shows it. */
	public AbstractPlotBaseWindow createPlot(AbstractDataMatrix matrix, String name,
			BiFunction<Plot_GUI, PlotInit, AbstractPlotBaseWindow> factory) {
		// For example, "Histogram" on matrix X gives the title "Histogram of X", and X's name
		// becomes the y-axis label.
		PlotInit init = new PlotInit(matrix, name + " of " + matrix);
		init.axisLabels[1] = matrix.toString();
		// The window is passed as null because showPlot makes it later and links it through
		// setPlot_GUI.
		AbstractPlotBaseWindow plot = factory.apply(null, init);
		// Added under the matrix's tree parent, so the plot sits beside the matrix.
		addData(matrix.getTreeParent(), plot);
		showPlot(plot);
		return plot;
	}

	/** Opens the plot's window, or brings it to the front. */
	public void showPlot(AbstractPlotBaseWindow plot) {
		// isDisplayable turns false once a closed window is disposed, so a closed window is
		// replaced by a new one instead of being raised.
		if (plot.getPlot_GUI() != null && plot.getPlot_GUI().isDisplayable()) {
			plot.getPlot_GUI().toFront();
		} else {
			new Plot_GUI(this).showPlot(plot);
		}
	}

	/** Reads a saved plot into the tree and shows it. */
	public void openPlot() {
		jopensaveDialog dialog = new jopensaveDialog("Open plot", this);
		dialog.addExtension(Plot_GUI.PLOT_EXTENSION, "Evince plot (*." + Plot_GUI.PLOT_EXTENSION + ")");
		if (dialog.openshow()) {
			openPlot(dialog.getSelectedFile());
		}
	}

	public AbstractPlotBaseWindow openPlot(File file) {
		try (RandomInputStream in = new RandomInputStream(new FileInputStream(file))) {
			// RuntimeException is caught too, so content that cannot be read as a plot is reported
			// with the file's name. It returns null and adds nothing.
			AbstractPlotBaseWindow plot = AbstractPlotBaseWindow.read(in);
			addData(null, plot);
			showPlot(plot);
			return plot;
		} catch (IOException | RuntimeException e) {
			ErrorHandler.logAndShowEvinceErrorDialogForException(new IOException(file.getName() + " can't be read as a plot", e));
			return null;
		}
	}

	/** Passes the plot's selection on to the other plots of the same data. */
	public void doInteraction(AbstractAxisPlot source) {
		// Must run before getInteractionArrays is read below.
		source.prepareInteraction();
		for (AbstractPlotBaseWindow plot : findAll(root, AbstractPlotBaseWindow.class)) {
			// Skips only the source's own plot. Every other plot in the tree gets each marked
			// array, keyed by tag, together with the source's interaction root for that tag.
			if (plot.getFloatPlotWindow() != source) {
				for (Map.Entry<Integer, InteractionArray> marked : source.getInteractionArrays().entrySet()) {
					plot.getFloatPlotWindow().applyInteraction(source.getInteractionRoot(marked.getKey()), marked.getKey(),
							marked.getValue());
				}
			}
		}
	}

	/**
	 * Shows the object under the mouse in a plot (its indices, by matrix tag) in the status line of
	 * every open plot of the same data; -1 when there is none.
	 */
	public void doQuickInteraction(AbstractAxisPlot source, int primaryTag, int secondaryIndex, int secondaryTag,
			int primaryIndex) {
		for (AbstractPlotBaseWindow plot : findAll(root, AbstractPlotBaseWindow.class)) {
			// Only plots with a window whose matrix is the source's matrix, compared by identity,
			// get the text.
			if (plot.getPlot_GUI() != null && plot.getPlotInit().getMatrix() == source.getPlotInit().getMatrix()) {
				AbstractAxisPlot target = plot.getFloatPlotWindow();
				// Maps the indices to the target's roles. With primaryIndex 5 and secondaryIndex
				// 2, a target whose primary tag equals primaryTag gets primary 5 and secondary 2.
				// Any other target gets them swapped, primary 2 and secondary 5.
				boolean same = target.getPrimaryMatrixTag() == primaryTag;
				int primary = same ? primaryIndex : secondaryIndex;
				int secondary = same ? secondaryIndex : primaryIndex;
				// A negative primaryIndex clears the label, which setStatus shows as a single
				// space.
				plot.getPlot_GUI().setStatus(primaryIndex < 0 ? "" : target.getInfoAtIndex(null, primary, secondary));
			}
		}
	}

	public JTree getTree() {
		return tree;
	}
}
