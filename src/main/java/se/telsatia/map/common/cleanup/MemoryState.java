/*
 * Holds one tracked record: a dot-separated type name used as the tree path, a display name that
 * toString returns, a state code starting at CREATED, and a flag showing that a MemoryTree has
 * already added it.
 */
package se.telsatia.map.common.cleanup;

public class MemoryState {

    private final String path;
    private String name;
    private byte state;
    private boolean isintree = false;

    public MemoryState(final String path, final String name) {
        this.path = path;
        setName(name);
        this.state = MemoryMonitor.CREATED;
    }

    public String getPath() {
        return path;
    }

    public byte getState() {
        return state;
    }

    public boolean isInTree() {
        return isintree;
    }

    public void setInTree(final boolean isintree) {
        this.isintree = isintree;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setState(final byte state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return name;
    }
}
