// Stand-in for the Facebook SDK's LoginManager (a sign-in service): logging out drops the current access token.
package com.facebook.login;

public class LoginManager {

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        com.facebook.AccessToken.setCurrentAccessToken(null);
    }
}
