// Stand-in for Facebook Audience Network's NativeAd: none is ever made, as no ad is ever loaded.
package com.facebook.ads;

import android.widget.ImageView;

public class NativeAd {

    public static class Image {
        private Image() {
        }
    }

    private NativeAd() {
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }
}
