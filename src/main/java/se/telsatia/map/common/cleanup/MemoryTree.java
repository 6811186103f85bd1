/*
 * Renders one range of the monitor's record list as a tree grouped by the dot-separated parts of
 * each record's type name. A tree built with before=true covers indexes below its split; the other
 * covers the split to the end. Each reload adds only records that are not yet marked as shown and
 * that pass the monitor's filters, then refreshes a count label. The cell renderer colours each
 * node by the least advanced state beneath it.
 */
package se.telsatia.map.common.cleanup;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

public class MemoryTree extends JTree {

    private final DefaultTreeModel model;
    private final DefaultMutableTreeNode troot;
    private final MemoryMonitor memoryMonitor;
    private final boolean before;
    /**
     * Split point; it stays 0 until setIndex is called, so a before-tree starts empty and the
     * other covers every record.
     */
    private int index = 0;
    private final JLabel labelInfo = new JLabel();

    public MemoryTree(final MemoryMonitor memoryMonitor, final boolean before) {
        this.memoryMonitor = memoryMonitor;
        this.before = before;

        setCellRenderer(new CellRenderer());
        troot = new DefaultMutableTreeNode("root");
        model = new DefaultTreeModel(troot);
        setModel(model);
        setRootVisible(false);
    }

    /**
     * Only removes nodes; the caller must reset the records' in-tree flags first, or the reload
     * adds nothing back.
     */
    public void clearTree() {
        troot.removeAllChildren();
        model.reload();
        reloadTree();
    }

    public JLabel getInfo() {
        return labelInfo;
    }

    public void reloadTree() {
        boolean dataChanged = false;
        // The range is [0, index) for the before-tree and [index, size) for the other; with index
        // 5 and 8 records these are 0-4 and 5-7.
        int size = before ? index : memoryMonitor.getMemoryVector().size();
        ArrayList<MemoryState> vector = memoryMonitor.getMemoryVector();

        for (int i = before ? 0 : index; i < size; i++) {
            MemoryState state = vector.get(i);
            // An added record is not filtered again, so one purged later stays visible under Not
            // Purged until the next rebuild; hidden records stay unmarked and are checked again on
            // each tick.
            if (state.isInTree()) {
                // already existing
            } else if (memoryMonitor.hidePurged()
                    && (state.getState() == MemoryMonitor.PURGED || state.getState() == MemoryMonitor.FINALIZED)) {
                // skip purged
            } else if (memoryMonitor.hideFinished() && state.getState() == MemoryMonitor.FINALIZED) {
                // skip finished
            } else {
                // An empty filter passes everything; otherwise the type name or the display name
                // must contain the text.
                String filter = memoryMonitor.getTextFilter();
                if (filter == null || filter.length() <= 0) {
                    // noop, no filter
                } else if (state.getPath().contains(filter) || state.toString().contains(filter)) {
                    // filter ok
                } else {
                    continue;
                }

                createTreeNode(state); // add to tree
                state.setInTree(true); // tag node as already in tree
                dataChanged = true;
            }
        }

        if (dataChanged) {
            // A full reload collapses the tree; the loop re-reads the row count, so rows revealed
            // by expanding get expanded as well.
            model.reload();
            for (int i = 0; i < getRowCount(); i++) {
                expandRow(i);
            }
        }

        updateInfo();
        repaint();
    }

    /**
     * Stores one past the given index, so the record at newIndex falls in the before-tree; an
     * argument of -1 gives 0.
     */
    public void setIndex(final int newIndex) {
        index = newIndex + 1;
    }

    /**
     * Finds or creates one node per name segment, so a.b.C gives a > b > C, then adds the record
     * as a leaf under the last one.
     */
    private DefaultMutableTreeNode createTreeNode(final MemoryState state) {
        DefaultMutableTreeNode node = troot;
        DefaultMutableTreeNode childNode = null;

        // Create or find node for each level
        for (String path : state.getPath().split("[.]")) {
            childNode = getChild(node, path);

            if (childNode == null) {
                childNode = new DefaultMutableTreeNode(path);
                model.insertNodeInto(childNode, node, node.getChildCount());
            }

            node = childNode;
        }

        // Add memory state
        childNode = new DefaultMutableTreeNode(state);
        model.insertNodeInto(childNode, node, node.getChildCount());

        return node;
    }

    private DefaultMutableTreeNode getChild(final DefaultMutableTreeNode parent, final String path) {
        DefaultMutableTreeNode node;

        for (int i = 0; i < parent.getChildCount(); i++) {
            node = (DefaultMutableTreeNode) parent.getChildAt(i);
            if (node.toString().equals(path)) {
                return node;
            }
        }

        return null;
    }

    /**
     * Returns a leaf's own state, or the minimum over all descendants; children in CREATED and
     * FINALIZED give CREATED, and a node with no children gives FINALIZED.
     */
    private byte getLowestState(final DefaultMutableTreeNode parent) {
        byte state = MemoryMonitor.FINALIZED;

        if (parent.getUserObject() instanceof MemoryState) {
            state = ((MemoryState) parent.getUserObject()).getState();
        } else {
            byte childState;
            DefaultMutableTreeNode childNode;

            for (int i = 0; i < parent.getChildCount(); i++) {
                childNode = (DefaultMutableTreeNode) parent.getChildAt(i);
                childState = getLowestState(childNode);
                if (childState < state) {
                    state = childState;
                }
            }
        }

        return state;
    }

    /**
     * Counts every record in the range, filtered or not, using each state code as the array index.
     */
    private void updateInfo() {
        int i = 0;
        int[] count = new int[3];

        for (i = before ? 0 : index; i < (before ? index
                : memoryMonitor.getMemoryVector().size()); i++) {
            count[memoryMonitor.getMemoryVector().get(i).getState()]++;
        }

        labelInfo.setText("Created=" + count[MemoryMonitor.CREATED]
                + ", Purged=" + count[MemoryMonitor.PURGED] +
                ", Finished=" + count[MemoryMonitor.FINALIZED]);
    }

    private class CellRenderer extends JLabel implements TreeCellRenderer {

        public CellRenderer() {
            // Needed so the background colour shows, since a JLabel is transparent by default.
            setOpaque(true);
        }

        @Override
        public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected,
                final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {

            byte state;
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

            if (node.getUserObject() instanceof MemoryState) {
                state = ((MemoryState) node.getUserObject()).getState();
            } else {
                state = getLowestState(node);
            }

            // set background
            switch (state) {
                case MemoryMonitor.CREATED:
                    setForeground(Color.white);
                    setBackground(Color.red);
                    break;

                case MemoryMonitor.PURGED:
                    setForeground(Color.black);
                    setBackground(Color.yellow);
                    break;

                case MemoryMonitor.FINALIZED:
                    setForeground(Color.black);
                    setBackground(Color.green);
                    break;
            }

            // set text
            setFont(tree.getFont());
            setText(value.toString());
            return this;
        }
    }
}
