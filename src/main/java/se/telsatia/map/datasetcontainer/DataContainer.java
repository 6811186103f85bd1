package se.telsatia.map.datasetcontainer;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;

import se.telsatia.map.main.Project_GUI;

/** A named folder of the data tree, such as the data imported from one file. */
public class DataContainer extends AbstractDataTreeNode {
	private final List<DataTreeInterface> children = new ArrayList<>();
	public DataContainer(String name) {
		super(name);
	}

	public void add(DataTreeInterface child) {
		children.add(child);
		child.setTreeParent(this);
	}

	public List<DataTreeInterface> getChildren() {
		return children;
	}

	@Override
	public byte getTreeType() {
		return 1;
	}

	@Override
	public boolean addToPopup(Project_GUI gui, DataTreeInterface dti, Point point, JPopupMenu m, boolean isSPC) {
		return false;
	}
}
