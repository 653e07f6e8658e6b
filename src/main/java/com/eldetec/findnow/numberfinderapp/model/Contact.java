/*
 * A plain holder with a getter and a setter for most fields. It does no checking, so every field
 * stays null, zero or false until it is set.
 */
package com.eldetec.findnow.numberfinderapp.model;

import java.util.List;

/**
 * One row of the call log list: the number with its name, photo, call type, date (in ms),
 * place and operator, its groups, and whether it is ticked in selection mode.
 */
public class Contact {

    private String association;
    private String callType;
    private String name;
    private String number;
    private String photo;
    /**
     * Kept as text; when two dates differ in length, comparing them as strings orders them by
     * characters, not by time.
     */
    private String date;
    /**
     * simSlot and viewType can be set but have no getter in this class.
     */
    private String simSlot;
    private int viewType;
    private String location;
    private String operator;
    /**
     * Null until setGroups; getGroups returns this same list, so changes made to it show up in the
     * Contact.
     */
    private List<String> groups;
    /**
     * Starts false, so a new row is unticked.
     */
    private boolean checked;

    public String getAssociation() {
        return association;
    }

    public void setAssociation(String association) {
        this.association = association;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSimSlot(String simSlot) {
        this.simSlot = simSlot;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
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

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
