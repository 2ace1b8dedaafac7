package com.veldedor.model;

/**
 * Pairs a name and a label with a count; all are set by callers, not read from JSON.
 */
public class NamedCount {

    private String name, label;
    /**
     * Defaults to 0 until setCount is called.
     */
    private int count;

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCount() {
        return count;
    }

}
