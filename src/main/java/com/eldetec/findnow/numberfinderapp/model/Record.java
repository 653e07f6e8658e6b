package com.eldetec.findnow.numberfinderapp.model;

/**
 * One phone number of a contact: the number (website), operator (zip) and place (country),
 * and the ContactsContract phone type code (city).
 */
public class Record {

    private String website;
    private String zip;
    private String country;
    private String city;

    public String getWebsite() {
        return website;
    }

    public String getZip() {
        return zip;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    // contact screen: filled from the app's copy of the contacts
    public void setWebsite(String website) {
        this.website = website;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
