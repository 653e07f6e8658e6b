package com.eldetec.findnow.numberfinderapp;

import android.content.Context;

import com.eldetec.findnow.numberfinderapp.utils.ConnectionChecker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * What the screens share for their ads: the network check before a banner is requested, and one
 * interstitial ad that the screens show when it has loaded.
 */
public class GllobalItem {

    public static InterstitialAd mInterstitialAd;

    public static boolean isOnline(Context context) {
        return ConnectionChecker.isNetworkConnected(context);
    }

    /** Makes a new interstitial ad and asks for it to load. */
    public static void admobInterstitialAds(Context context) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
