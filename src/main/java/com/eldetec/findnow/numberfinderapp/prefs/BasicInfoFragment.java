/*
 * Collects profile fields after sign-in and passes them to the hosting activity through
 * BasicInfoListener, which onAttach requires. onCreateView prefills name and e-mail from the host.
 * A save click checks that name and phone are filled and then hands on all four values, while skip
 * bypasses the check. The static text helper is also used by the other sign-in fragments in this
 * package.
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
 * Basic-info step after sign-in: name and e-mail come prefilled from the host; name and phone are
 * needed to save, or the step is skipped.
 */
public class BasicInfoFragment extends Fragment implements View.OnClickListener {
    private TextInputLayout nameLayout, emailLayout, phoneLayout, cityLayout;
    private BasicInfoListener listener;

    public BasicInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_basic_info, container, false);
        nameLayout = (TextInputLayout) rootView.findViewById(R.id.name);
        emailLayout = (TextInputLayout) rootView.findViewById(R.id.email);
        phoneLayout = (TextInputLayout) rootView.findViewById(R.id.phone);
        cityLayout = (TextInputLayout) rootView.findViewById(R.id.city);
        // This works because the fragment lifecycle runs onAttach before onCreateView, so the
        // listener is already stored.
        nameLayout.getEditText().setText(listener.getUserName());
        emailLayout.getEditText().setText(listener.getUserEmail());
        rootView.findViewById(R.id.save_button).setOnClickListener(this);
        rootView.findViewById(R.id.skip_button).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Skip returns before validation, so empty required fields never block it.
        if (view.getId() == R.id.skip_button) {
            listener.skipBasicInfo();
            return;
        }
        // Errors left from an earlier attempt are cleared first. The fields are then checked in
        // array order, so only the first empty one gets the error and focus.
        TextInputLayout[] needed = {nameLayout, phoneLayout};
        for (TextInputLayout layout : needed) {
            layout.setError(null);
        }
        for (TextInputLayout layout : needed) {
            if (text(layout) == null) {
                layout.setError(getString(R.string.error_field_required));
                layout.requestFocus();
                return;
            }
        }
        // The profile keeps the phone with its "+91" country prefix.
        listener.signUpWithEmail(text(nameLayout), text(emailLayout), "+91" + text(phoneLayout), text(cityLayout));
    }

    /**
     * The field's trimmed text, or null when it is empty.
     */
    static String text(TextInputLayout layout) {
        // Example: "  Pune " gives "Pune", and an all-space field gives null, so an empty e-mail
        // or city reaches the listener as null.
        String value = layout.getEditText().getText().toString().trim();
        return value.isEmpty() ? null : value;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BasicInfoListener) {
            listener = (BasicInfoListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement BasicInfoListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface BasicInfoListener {
        String getUserName();

        String getUserEmail();

        void signUpWithEmail(String name, String email, String phoneNumber, String city);

        void skipBasicInfo();
    }
}
