/*
 * Loads Firebase Remote Config for CloudService. Built-in defaults are set first, a fetch is then
 * started without waiting, and fetched values are activated only if the fetch succeeds. Until that
 * happens, the getters return the defaults.
 */
package com.eldetec.findnow.numberfinderapp.auth;

import android.util.Log;

import java.util.HashMap;

class RemoteConfigHelper {

    static final String TAG = "b";

    RemoteConfigHelper(CloudService service) {
        this.service = service;
    }

    CloudService service;

    com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;

    void fetchConfig() {
        remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(buildDefaults());

        com.google.firebase.remoteconfig.FirebaseRemoteConfig config = remoteConfig;
        // The argument is the cache expiration in seconds, so a cached config older than one
        // second is fetched again.
        com.google.android.gms.tasks.Task<Void> task = config.fetch(1L);
        task.addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {

            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                // remoteConfig.activateFetched() is called only after a successful fetch.
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                }

                Log.i(TAG, "Fetch completed, successful: " + task.isSuccessful());
            }
        });
    }

    /**
     * Keys and defaults; a key missing from the fetched config falls back to these values.
     */
    private HashMap<String, Object> buildDefaults() {
        HashMap<String, Object> defaults = new HashMap<>();
        defaults.put("app_version_code", 86);
        defaults.put("policy_login_prompt", 0);
        defaults.put("policy_store_local_only", true);
        return defaults;
    }

    int getAppVersionCode() {
        // The long value is narrowed to int.
        return (int) remoteConfig.getLong("app_version_code");
    }

    boolean isAppVersionSupported() {
        // With the default of 86, this returns true; a fetched value of 90 would make it return
        // false.
        return getAppVersionCode() <= 86;
    }

    boolean shouldStoreLocalOnly() {
        return remoteConfig.getBoolean("policy_store_local_only");
    }
}
