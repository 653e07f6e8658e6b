/*
 * Holds two fixed lists of contact Data MIME type strings that mark rows written by messenger
 * apps. ContactFinder filters cursor rows against the profile list.
 */
package com.eldetec.findnow.numberfinderapp.contacts;

import java.util.Arrays;
import java.util.List;

public class MimeTypes {


    /**
     * Twelve types that cover profile, message and call rows, and every entry of profileMimeTypes
     * also appears here. Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    public static List<String> allMimeTypes = Arrays.asList(
            "vnd.android.cursor.item/vnd.com.whatsapp.profile", "vnd.android.cursor.item/vnd.com.whatsapp.voip.call",
            "vnd.android.cursor.item/vnd.com.whatsapp.video.call", "vnd.android.cursor.item/vnd.com.whatsapp.w4b.profile",
            "vnd.android.cursor.item/vnd.com.whatsapp.w4b.voip.call", "vnd.android.cursor.item/vnd.com.whatsapp.w4b.video.call",
            "vnd.android.cursor.item/vnd.com.viber.voip.viber_number_message", "vnd.android.cursor.item/vnd.com.viber.voip.viber_number_call",
            "vnd.android.cursor.item/com.google.android.apps.fireball.profile", "vnd.android.cursor.item/vnd.org.telegram.messenger.android.profile",
            "vnd.android.cursor.item/com.google.android.apps.tachyon.phone", "vnd.android.cursor.item/com.google.android.apps.tachyon.phone.audio"
    );

    /**
     * Five profile row types. Matching uses List.contains, so a row's MIME type must equal one of
     * these strings exactly, including case.
     */
    public static List<String> profileMimeTypes = Arrays.asList(
            "vnd.android.cursor.item/vnd.com.whatsapp.profile", "vnd.android.cursor.item/vnd.com.whatsapp.w4b.profile",
            "vnd.android.cursor.item/vnd.com.viber.voip.viber_number_message", "vnd.android.cursor.item/com.google.android.apps.fireball.profile",
            "vnd.android.cursor.item/vnd.org.telegram.messenger.android.profile"
    );
}
