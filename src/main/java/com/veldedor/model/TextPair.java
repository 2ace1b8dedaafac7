package com.veldedor.model;

/**
 * Holds two strings, a label and a value; set by callers, not read from JSON.
 */
public class TextPair {

    /**
     * Both strings stay null until their setters are called.
     */
    private String first, second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
