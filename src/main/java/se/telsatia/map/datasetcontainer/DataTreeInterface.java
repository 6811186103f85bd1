package se.telsatia.map.datasetcontainer;

import java.awt.Point;

import javax.swing.JPopupMenu;

import se.telsatia.map.main.Project_GUI;

/**
 * A node of the project's data tree: a container, a data matrix or a plot. Its toString is the
 * name the tree shows.
 */
public interface DataTreeInterface {

	DataTreeInterface getTreeParent();

	void setTreeParent(DataTreeInterface parent);

	/** The kind of node, which chooses its icon and what may be dropped on it. */
	byte getTreeType();

	/**
	 * Adds the node's actions to the tree's popup menu, opened at point.
	 *
	 * @return true when anything was added
	 */
	boolean addToPopup(Project_GUI gui, DataTreeInterface dti, Point point, JPopupMenu m, boolean isSPC);
}
