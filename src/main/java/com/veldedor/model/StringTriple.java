/*
 * Holds three strings through plain getters and setters, each null until set, with no JSON mapping
 * or checks.
 */
package com.veldedor.model;

public class StringTriple {

    private String first, second, third;

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }


}
