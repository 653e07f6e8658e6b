package com.eldetec.findnow.numberfinderapp;

/** Hears the caller-name lookup's answer. */
public interface RequestPersonInfoListner {

    void requestCallback(String personNameResponse);

    /** The name and photo URL the lookup service knows for the number, each null when unknown. */
    void requestCallback(String name, String imageUrl);
}
