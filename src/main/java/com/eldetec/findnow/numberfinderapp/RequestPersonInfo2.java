package com.eldetec.findnow.numberfinderapp;

import android.content.Context;

/** The caller-name lookup with the country given as a dialling code ("+91"). */
public class RequestPersonInfo2 extends RequestPersonInfo {

    public RequestPersonInfo2(Context context, String countryCode, String number, RequestPersonInfoListner listener) {
        super(context, countryCode, number, listener);
    }

    @Override
    protected String countryParameter() {
        return "countryCode";
    }
}
