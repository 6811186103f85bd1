package se.telsatia.map.datasetcontainer;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;

import se.telsatia.map.main.Project_GUI;

/** A named folder of the data tree, such as the data imported from one file. */
public class DataContainer implements DataTreeInterface {
  private final List<DataTreeInterface> children = new ArrayList<>();
  private DataTreeInterface parent;
  private String name;

  public DataContainer(String name) {
    this.name = name;
  }

  public void add(DataTreeInterface child) {
    children.add(child);
    child.setTreeParent(this);
  }

  public List<DataTreeInterface> getChildren() {
    return children;
  }

  @Override
  public DataTreeInterface getTreeParent() {
    return parent;
  }

  @Override
  public void setTreeParent(DataTreeInterface parent) {
    this.parent = parent;
  }

  @Override
  public byte getTreeType() {
    return 1;
  }

  @Override
  public boolean addToPopup(Project_GUI gui, DataTreeInterface dti, Point point, JPopupMenu m, boolean isSPC) {
    return false;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
