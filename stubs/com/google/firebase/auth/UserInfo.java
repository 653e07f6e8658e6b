// Stand-in for Firebase Auth's per-provider user info (not served by any registry).
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();
}
