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
}
