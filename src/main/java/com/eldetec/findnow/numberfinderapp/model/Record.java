package com.eldetec.findnow.numberfinderapp.model;

/**
 * One phone number of a contact: the number, operator and place, and the ContactsContract
 * phone type code.
 */
public class Record {

    private String number;
    private String operator;
    private String location;
    private String type;

    public String getNumber() {
        return number;
    }

    public String getOperator() {
        return operator;
    }

    public String getLocation() {
        return location;
    }

    public String getType() {
        return type;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setType(String type) {
        this.type = type;
    }
}
