/*
 * Holds four strings set and read through plain getters and setters, with no JSON mapping or
 * checks; each is null until its setter is called.
 */
package com.veldedor.model;

public class StringQuad {
    private String first, second, third, fourth;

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

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getFourth() {
        return fourth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }
}
