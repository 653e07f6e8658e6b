/*
 * Runs one lookup per stringRequestInfo call on a new background thread. The thread builds the
 * query URL, reads the whole response body, parses it as JSON and posts the two values to the
 * listener on the main looper. Subclasses change only the name of the country query parameter,
 * through countryParameter; the request and the parsing stay here.
 */
package com.eldetec.findnow.numberfinderapp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the caller-name lookup service (address: the string setting caller_lookup_url) for a
 * number's name and photo URL: GET ?number=..&countryIso=.. answered by JSON {"name", "image"}.
 * The answer reaches the listener on the main thread; a failed request calls nothing.
 */
public class RequestPersonInfo {

    private final Context context;
    private final String country;
    private final String number;
    private final RequestPersonInfoListner listener;

    public RequestPersonInfo(Context context, String countryIso, String number, RequestPersonInfoListner listener) {
        // Keeps the application context so that the background thread does not hold on to the
        // screen that started it.
        this.context = context.getApplicationContext();
        this.country = countryIso;
        this.number = number;
        this.listener = listener;
    }

    /** The query parameter that carries the country. */
    protected String countryParameter() {
        return "countryIso";
    }

    public void stringRequestInfo() {
        final String address = context.getString(R.string.caller_lookup_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both values are URL-encoded: a number "+91 98" becomes "%2B91+98", and a
                    // null country is sent as an empty value.
                    String url = address + "?number=" + URLEncoder.encode(number, "UTF-8") + "&"
                            + countryParameter() + "=" + URLEncoder.encode(country == null ? "" : country, "UTF-8");
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting and reading each give up after 10 seconds, which ends in the
                    // catch below.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        // Reads until read returns -1 at the end of the stream.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                    } finally {
                        connection.disconnect();
                    }
                    JSONObject answer = new JSONObject(body.toString("UTF-8"));
                    // isNull is true for a missing key as well as for a JSON null, so either case
                    // passes null.
                    final String name = answer.isNull("name") ? null : answer.getString("name");
                    final String image = answer.isNull("image") ? null : answer.getString("image");
                    // The listener may update views, so the call is moved to the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.requestCallback(name, image);
                        }
                    });
                } catch (Exception e) {
                    // no answer: the popup keeps what it shows
                }
            }
        }).start();
    }
}
