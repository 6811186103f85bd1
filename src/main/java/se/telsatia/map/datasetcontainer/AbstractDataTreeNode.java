package se.telsatia.map.datasetcontainer;

/** A node of the data tree that is no plot: it keeps its parent and the name the tree shows. */
public abstract class AbstractDataTreeNode implements DataTreeInterface {
	private DataTreeInterface parent;
	protected String name;

	protected AbstractDataTreeNode(String name) {
		this.name = name;
	}

	@Override
	public DataTreeInterface getTreeParent() {
		return parent;
	}

	@Override
	public void setTreeParent(DataTreeInterface parent) {
		this.parent = parent;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
