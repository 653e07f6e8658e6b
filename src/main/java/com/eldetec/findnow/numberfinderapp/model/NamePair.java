package com.eldetec.findnow.numberfinderapp.model;

/**
 * A number lookup result: the first field is the place and the second the operator or label.
 */
public class NamePair {

    private String first;
    private String second;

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
