// Stand-in for Facebook Audience Network's NativeAdsManager (an ad service): it never loads an ad.
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** There is never an ad: the listener hears NO_FILL. */
    public void loadAds() {
        if (listener != null) {
            listener.onAdError(AdError.NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
