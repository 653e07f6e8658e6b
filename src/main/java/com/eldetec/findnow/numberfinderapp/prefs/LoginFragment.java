/*
 * Shows the sign-in choices and passes each button click to the hosting activity, which must
 * implement LoginListener or onAttach throws. Google, e-mail and skip clicks map straight to
 * listener calls. The Facebook click reads the SDK's current access token and passes its string
 * on. onDetach clears the listener.
 */
package com.eldetec.findnow.numberfinderapp.prefs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldetec.findnow.numberfinderapp.R;
import com.facebook.AccessToken;

/**
 * First sign-in choice: Google, Facebook, e-mail, or skip. Clicks go to the host through
 * LoginListener.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {
    private LoginListener listener;

    public LoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        rootView.findViewById(R.id.google_sign_in_button).setOnClickListener(this);
        rootView.findViewById(R.id.facebook_login_button).setOnClickListener(this);
        rootView.findViewById(R.id.email_login_button).setOnClickListener(this);
        rootView.findViewById(R.id.skip_button).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Dispatch is by view id; an id outside the four checks is ignored.
        int id = view.getId();
        if (id == R.id.google_sign_in_button) {
            listener.signUpWithGoogle();
        } else if (id == R.id.facebook_login_button) {
            // Hands on the token of the Facebook session, when there is one.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // With no current Facebook session the click has no effect, and the host is not told.
            if (accessToken != null) {
                listener.signUpWithFacebook(accessToken.getToken());
            }
        } else if (id == R.id.email_login_button) {
            listener.showEmailSignUp();
        } else if (id == R.id.skip_button) {
            listener.skipSignUp();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginListener) {
            listener = (LoginListener) context;
        } else {
            // A host without the interface fails here at attach time rather than on a later click.
            throw new RuntimeException(context.toString() + " must implement LoginListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface LoginListener {
        void signUpWithGoogle();

        /**
         * Receives the token string from AccessToken.getToken, not the AccessToken object.
         */
        void signUpWithFacebook(String accessToken);

        void showEmailSignUp();

        void skipSignUp();
    }
}
