// Stand-in for Facebook Audience Network's AdError: why no ad was loaded.
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
