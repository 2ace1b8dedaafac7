package com.veldedor.model;

/**
 * One invoice row: a name, a label and an icon (a drawable resource id); all are set by callers,
 * not read from JSON.
 */
public class InvoiceItem {

    private String name, label;
    /**
     * Defaults to 0 until setIcon is called.
     */
    private int icon;

    public String getName() {
        return name;
    }

    /**
     * Leaving the icon unset keeps 0, which is never a valid resource id.
     */
    public void setIcon(int icon) {
        this.icon = icon;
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

    public int getIcon() {
        return icon;
    }

}
