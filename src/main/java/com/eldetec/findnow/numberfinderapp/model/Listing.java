/*
 * Holds one contact row's text fields with no logic; every field is null until it is set.
 */
package com.eldetec.findnow.numberfinderapp.model;

/**
 * A contact row of the contacts list sorted by operator or location.
 */
public class Listing {

    private String name;
    private String number;
    private String email;
    private String type;
    private String location;
    private String operator;
    private String association;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Email and type have setters but no getters, so nothing read through this class returns them.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getAssociation() {
        return association;
    }

    public void setAssociation(String association) {
        this.association = association;
    }
}
