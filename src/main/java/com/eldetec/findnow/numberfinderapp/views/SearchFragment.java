package com.eldetec.findnow.numberfinderapp.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.model.NamePair;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.eldetec.findnow.numberfinderapp.utils.CarrierLogoResolver;
import com.eldetec.findnow.numberfinderapp.utils.NumberLocator;

/**
 * Number search: looks the entered number up with NumberLocator and shows its place, operator
 * and operator logo. Tab 3 of the main screen, and the body of CallLogSearchISDActivity.
 */
public class SearchFragment extends Fragment {

    private EditText numberField;
    private TextView locationText;
    private TextView operatorText;
    private ImageView logoImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        numberField = (EditText) view.findViewById(R.id.search_number_field);
        locationText = (TextView) view.findViewById(R.id.search_location);
        operatorText = (TextView) view.findViewById(R.id.search_operator);
        logoImage = (ImageView) view.findViewById(R.id.search_logo);
        // the logo map is filled when the resolver is first created
        CarrierLogoResolver.getInstance();
        view.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchNumber();
            }
        });
        return view;
    }

    private void searchNumber() {
        String number = numberField.getText().toString();
        if (AppConstants.isBlank(number)) {
            numberField.setError(getString(R.string.search_empty_number));
            return;
        }
        NamePair result = NumberLocator.lookupNumber(number, getActivity());
        locationText.setText(result.getFirst());
        operatorText.setText(result.getSecond());
        int logo = CarrierLogoResolver.getLogoResId(result.getSecond());
        // no logo for this operator: the image is cleared
        logoImage.setImageResource(logo > 0 ? logo : 0);
    }
}
