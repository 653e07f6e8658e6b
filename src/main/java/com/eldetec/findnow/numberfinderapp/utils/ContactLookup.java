/*
 * Resolves a phone number against the device contacts and returns a KeyValue whose key is the
 * display name and whose value is a photo URI string. Two package-manager helpers return an app's
 * icon and label. findContactInfo first queries the phone-lookup filter. Only when that row has no
 * full photo URI does it probe the contact's display photo and then its photo row, finally falling
 * back to the thumbnail URI. The icon and label helpers catch lookup failures and return null
 * instead.
 */
package com.eldetec.findnow.numberfinderapp.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;

import com.eldetec.findnow.numberfinderapp.model.KeyValue;

import java.io.InputStream;

public class ContactLookup {
    /**
     * Returns null for a blank number, for a null context, or when the lookup rows give no name.
     * Otherwise the value can still be null when the contact has no photo of any kind.
     */
    public static KeyValue findContactInfo(Context ctx,String phoneNumber) {
        if (AppConstants.isBlank(phoneNumber) || (ctx == null)) {
            return null;
        }
        KeyValue result = new KeyValue();
        // Sentinel id checked after the cursor is read. It survives only if no lookup row is read,
        // and in that case the contact-URI probes are skipped.
        String contactId = "-1111111111";
        Cursor cursor = null;
        String photoUri = null, photoThumnailUri = null;

        String name = null;
        Uri contactPhotoUri = null;
        ContentResolver resolver = ctx.getContentResolver();
        Uri uri = Uri.withAppendedPath
                (ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        if (uri != null) {
            cursor = resolver.query(
                    uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID
                            , ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI
                            , ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null);
        }else {
            return null;
        }

        if (cursor != null) {
            // When several contacts share the number, each row overwrites the values of the one
            // before, so the last row wins.
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                photoThumnailUri = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI));
                photoUri = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.PHOTO_URI));
            }
            cursor.close();
            if(name == null){
                return null;
            }
            result.setKey(name);
            // A full-size photo URI from the lookup row is returned at once, and the contact-id
            // probes below are skipped.
            if(photoUri != null) {
                result.setValue(photoUri);
                return result;
            }
        }

        // Reached when the lookup gave a name but no full photo URI, or when the query returned no
        // cursor and contactId is still the sentinel.
        long contactIdWithType = Long.parseLong(contactId);
        if(contactIdWithType != -1111111111L){
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                    contactIdWithType);
            contactPhotoUri = Uri.withAppendedPath(contactUri,
                    ContactsContract.Contacts.Photo.DISPLAY_PHOTO);

            boolean found = false;
            // Opening the display-photo stream serves only as an existence test. Success sets
            // found and closes the stream at once. Any exception, such as no stored display photo,
            // is swallowed and leaves found false.
            try{
                AssetFileDescriptor afd = ctx.getContentResolver().openAssetFileDescriptor(contactPhotoUri, "r");
                InputStream stream = afd.createInputStream();
                if(stream != null){
                    stream.close();
                    found = true;
                }
                try{
                    afd.close();
                }catch (Exception ex){}
            }catch (Exception ex){}
            if(!found) {
                // fall back to the thumbnail stored in the contact's photo row
                try {
                    contactPhotoUri = Uri.withAppendedPath(contactUri,
                            ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

                    Cursor res = ctx.getContentResolver().query(contactPhotoUri, new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
                    if (cursor != null) {
                        // A non-null PHOTO blob marks the photo row as usable, and contactPhotoUri then
                        // points at that directory URI.
                        if (res != null && res.moveToFirst() && res.getBlob(0) != null) {
                            found = true;
                        }
                        if (res != null) res.close();
                    }
                } catch (Exception ex) {

                }
            }
            // found chooses between the probed contact URI (the display photo, or the photo
            // directory if the first probe failed) and the thumbnail URI from the lookup row,
            // which may be null.
            if(found){
                result.setValue(contactPhotoUri.toString());
            }else{
                result.setValue(photoThumnailUri);
            }
        }else {
            result.setValue(photoThumnailUri);
        }
        return result;
    }

    /**
     * Returns the package's icon. If getApplicationIcon throws, for example because the package is
     * not installed, it prints the stack trace and returns null.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        Drawable result = null;

        try {
            result = context.getPackageManager().getApplicationIcon(
                    packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads the app's user-visible label through its ApplicationInfo. Any failure, such as an
     * unknown package, is printed and yields null.
     */
    public static String getAppLabel(final Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        String label = null;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            label = applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }

}
