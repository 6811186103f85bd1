/*
 * Plain holder for a node's name, parent name and integer type, displayed by name through
 * toString.
 */
package se.telsatia.map.main;

public class jcomponentNode {
    private String parent;
    private String name;
    private int type;
    public jcomponentNode() {
    }
    /**
     * The dimension argument is stored as type, which getParentType returns.
     */
    public jcomponentNode(String name, int dimension) {
        this.name = name;
        this.type = dimension;
    }
    public String getParent() {
        return parent;
    }
    public int getParentType() {
        return type;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setParent(String parent) {
        this.parent = parent;
    }
    public void setType(int type) {
        this.type = type;
    }
    @Override
    public String toString() {
        return name;
    }

}
