/*
 * Validates a sign-up form and passes its values to the hosting activity, which onAttach requires
 * to implement EmailSignUpListener. Field text is read through BasicInfoFragment.text, so trimmed
 * blanks count as empty. Only the sign-up button is wired, and nothing reaches the listener until
 * the four required fields are filled.
 */
package com.eldetec.findnow.numberfinderapp.prefs;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldetec.findnow.numberfinderapp.R;

/**
 * E-mail sign-up form: name, e-mail, password, phone and city. The host gets them through
 * EmailSignUpListener.
 */
public class EmailSignUpFragment extends Fragment implements View.OnClickListener {
    private TextInputLayout nameLayout, emailLayout, passwordLayout, phoneLayout, cityLayout;
    private EmailSignUpListener listener;

    public EmailSignUpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_email_sign_up, container, false);
        nameLayout = (TextInputLayout) rootView.findViewById(R.id.name);
        emailLayout = (TextInputLayout) rootView.findViewById(R.id.email);
        passwordLayout = (TextInputLayout) rootView.findViewById(R.id.password);
        phoneLayout = (TextInputLayout) rootView.findViewById(R.id.phone);
        cityLayout = (TextInputLayout) rootView.findViewById(R.id.city);
        rootView.findViewById(R.id.sign_up_button).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Every field but the city is needed; the first empty one shows the error, the others none.
        TextInputLayout[] needed = {nameLayout, emailLayout, passwordLayout, phoneLayout};
        // Clearing every error first removes messages from a previous attempt once the user has
        // filled that field.
        for (TextInputLayout layout : needed) {
            layout.setError(null);
        }
        // The check order is name, e-mail, password, phone; reordering the array changes which
        // field gets the error and focus.
        for (TextInputLayout layout : needed) {
            if (BasicInfoFragment.text(layout) == null) {
                layout.setError(getString(R.string.error_field_required));
                layout.requestFocus();
                return;
            }
        }
        // The profile keeps the phone with its "+91" country prefix.
        listener.signUpWithEmailDetails(BasicInfoFragment.text(emailLayout), BasicInfoFragment.text(passwordLayout),
                BasicInfoFragment.text(nameLayout), "+91" + BasicInfoFragment.text(phoneLayout),
                BasicInfoFragment.text(cityLayout));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EmailSignUpListener) {
            listener = (EmailSignUpListener) context;
        } else {
            // A host without the interface fails here at attach time rather than at the first
            // click.
            throw new RuntimeException(context.toString() + " must implement EmailSignUpListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to its former host.
        listener = null;
    }

    public interface EmailSignUpListener {
        /**
         * The argument order is email, password, name, phone, city, which differs from the form's
         * field order. City may be null, and the phone already carries +91.
         */
        void signUpWithEmailDetails(String email, String password, String name, String phoneNumber, String city);
    }
}
