package com.eldetec.findnow.numberfinderapp.model;

/**
 * A contact row of the contacts list sorted by name: name, photo and the section letter.
 */
public class SimpleContact {

    private String name;
    private String association;
    private String photo;
    private String section;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAssociation() {
        return association;
    }

    public void setAssociation(String association) {
        this.association = association;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }
}
