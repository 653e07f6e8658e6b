package com.eldetec.findnow.numberfinderapp.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.RequestPersonInfo;
import com.eldetec.findnow.numberfinderapp.RequestPersonInfo2;
import com.eldetec.findnow.numberfinderapp.RequestPersonInfoListner;
import com.eldetec.findnow.numberfinderapp.model.KeyValue;
import com.eldetec.findnow.numberfinderapp.history.CodeDatabase;
import com.eldetec.findnow.numberfinderapp.history.CallDatabase;
import com.eldetec.findnow.numberfinderapp.utils.TimeFormatUtils;
import com.eldetec.findnow.numberfinderapp.utils.AnalyticsLogger;
import com.eldetec.findnow.numberfinderapp.utils.CarrierLogoResolver;
import com.eldetec.findnow.numberfinderapp.utils.ContactLookup;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.eldetec.findnow.numberfinderapp.storage.AppPreferences;
import com.eldetec.findnow.numberfinderapp.views.CallerSavePromptActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;
import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class CallerDataInfoEntrySerOutGoing extends Service implements RequestPersonInfoListner {
    public String incomingNumber;
    private String country;
    public static ArrayList<String> pendingNumbers = new ArrayList<String>();
    public static ArrayList<String> processedNumbers = new ArrayList<String>();
    private ContentValues callValues;

    private CodeDatabase codeDb;
    private CallDatabase callInfoDb;
    private String callCategory;
    private String operator = null;
    private String locationText;
    private String operatorDisplay;
    private SharedPreferences prefs;
    private String contactName = null;
    private String contactPhoto;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2002:
                    processCallLogs();
                    break;
            }
        }
    };

    public static final Uri callLogUri = Uri.parse("content://call_log/calls");
    private AppPreferences appPrefs;
    private int toastBgColor;
    private String toastPosition;
    private TextView dismissHint;
    private View toastView;
    private Toast toast;
    private CountDownTimer dismissTimer;
    private ImageView operatorImage;
    private Boolean enableOperatorImage = false;
    private ImageView customImage;
    private TextView callTypeView;
    private RippleBackground rippleView;
    private WindowManager windowManager;
    private boolean toastShowing = false;
    SharedPreferences timerPrefs;
    private String predictiveName;
    private String imageUrl;
    private String simCountryIso;
    private String callerNumber;
    boolean firstLookup;
    private String countryCode;
    public static int activeCount;
    public static Context serviceContext;
    WindowManager.LayoutParams layoutParams;
    public CallerDataInfoEntrySerOutGoing() {
        this.countryCode = null;
        this.toastView = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                String shutdownExtra = intent.getStringExtra("android.ardent.shuting");
                if (AppConstants.DEBUG) {
                    Log.e(AppConstants.LOG_TAG, "Outgoing Service : " + shutdownExtra);
                }
                if (shutdownExtra != null && shutdownExtra.equals("shuting")) {
                    try {
                        if (toastView != null && windowManager != null) {
                            windowManager.removeView(toastView);
                        }
                    } catch (Exception e) {
                    }
                    if (AppConstants.DEBUG) {
                        Log.e(AppConstants.LOG_TAG, "Outgoing Service is Called for ShutDown");
                    }
                    if (dismissTimer != null && toastShowing) {
                        dismissTimer.cancel();
                        dismissTimer = null;
                        toastShowing = false;
                        toast.cancel();
                        toast = null;
                    }
                    handler.sendEmptyMessageDelayed(2002, 500L);
                } else {
                    int simState = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
                    // no usable SIM: undo the count and stop
                    switch (simState) {
                        case TelephonyManager.SIM_STATE_UNKNOWN:
                        case TelephonyManager.SIM_STATE_ABSENT:
                        case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                            activeCount--;
                            if (AppConstants.DEBUG) {
                                Log.e(AppConstants.LOG_TAG, "OutGoing Service Stopped from SimState");
                            }
                            stopSelf();
                            return START_NOT_STICKY;
                        default:
                            break;
                    }
                    CarrierLogoResolver.getInstance();
                    activeCount++;
                    if (AppConstants.DEBUG) {
                        Log.e(AppConstants.LOG_TAG, "Outgoing Service is Started onStartCommand ::" + activeCount);
                    }
                    serviceContext = getApplicationContext();
                    this.codeDb = new CodeDatabase(serviceContext);
                    this.callInfoDb = new CallDatabase(serviceContext);
                    Bundle extras = intent.getExtras();
                    serviceContext = this;
                    if (activeCount == 1) {
                        if (pendingNumbers != null) {
                            pendingNumbers.clear();
                        }
                        if (processedNumbers != null) {
                            processedNumbers.clear();
                        }
                    } else if (activeCount < 0) {
                        if (pendingNumbers != null) {
                            pendingNumbers.clear();
                        }
                        if (processedNumbers != null) {
                            processedNumbers.clear();
                        }
                        activeCount = 1;
                    }
                    if (extras != null) {
                        this.incomingNumber = extras.getString("incoming_number");
                        if (this.incomingNumber == null) {
                            this.incomingNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
                        }
                        if (this.incomingNumber != null) {
                            if (this.incomingNumber.length() < 9) {
                                activeCount--;
                                if (AppConstants.DEBUG) {
                                    Log.e(AppConstants.LOG_TAG, "Service is Started onStartCommand < 9::" + activeCount);
                                }
                                stopSelf();
                            } else if (!this.incomingNumber.startsWith("00") && this.incomingNumber.length() <= 13) {
                                if (this.incomingNumber.startsWith("0") && this.incomingNumber.length() > 12) {
                                    activeCount--;
                                    if (AppConstants.DEBUG) {
                                        Log.e(AppConstants.LOG_TAG, "Service is Started onStartCommand < 012::" + activeCount);
                                    }
                                    stopSelf();
                                } else if (pendingNumbers != null && !pendingNumbers.contains(this.incomingNumber)) {
                                    pendingNumbers.add(this.incomingNumber);
                                    this.callerNumber = this.incomingNumber;
                                    handleIncomingNumber(this.incomingNumber);
                                }
                            } else {
                                activeCount--;
                                if (AppConstants.DEBUG) {
                                    Log.e(AppConstants.LOG_TAG, "Service is Started onStartCommand 00::" + activeCount);
                                }
                                stopSelf();
                            }
                        }
                    }
                    AnalyticsLogger.logSelectContent(serviceContext, "CallerInfo", "CallerInfo", "Outgoing", "InfoShown");
                }
            } catch (Exception e) {
                if (AppConstants.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        return START_NOT_STICKY;
    }

    private void loadToastSettings() {
        try {
            this.appPrefs = AppPreferences.getInstance(getApplicationContext());
            this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            boolean advanceToast = this.prefs.getBoolean("advanced_toast", false);
            boolean classicToast = this.prefs.getBoolean("classical_toast", true);
            if (advanceToast && !classicToast) {
                showWindowToast();
            } else if (classicToast) {
                showClassicToast();
            }
        } catch (Exception e) {
            if (AppConstants.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    private void handleIncomingNumber(String number) {
        char baseCode;
        try {
            if (!this.codeDb.isOpen()) {
                this.codeDb.open();
            }
            if (!this.callInfoDb.isOpen()) {
                this.callInfoDb.open();
            }

            Boolean enableOutgoingCallToast = false;
            Boolean activeForContacts = false;
            KeyValue contactInfo = ContactLookup.findContactInfo(this, this.incomingNumber);
            if (contactInfo != null) {
                this.contactName = contactInfo.getKey();
                this.contactPhoto = contactInfo.getValue();
            }
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if (prefs != null) {
                enableOutgoingCallToast = prefs.getBoolean("outgoing_call_preference", true);
                activeForContacts = prefs.getBoolean("activate_for_preference", true);
                this.showSavePrompt = prefs.getBoolean("activate_prompt_contact", true);
                this.showCalledPrompt = prefs.getBoolean("activate_ycalled_prompt", true);
            }
            if (enableOutgoingCallToast==false) {
                return;
            }
            if ((activeForContacts || this.contactName == null) && this.incomingNumber != null) {
                // numbers without an international prefix are treated as Indian
                if (this.incomingNumber.startsWith("+91")) {
                    this.country = "India";
                    this.incomingNumber = this.incomingNumber.substring(3);
                } else if (this.incomingNumber.startsWith(
                        "+")|| this.incomingNumber.startsWith(
                        "00")) {
                    this.country = "other";
                    this.incomingNumber = this.incomingNumber.trim();
                    this.incomingNumber = this.incomingNumber.replaceFirst("^0+(?!$)", "");
                } else {
                    this.country = "India";
                    this.incomingNumber = this.incomingNumber.trim();
                    this.incomingNumber = this.incomingNumber.replaceFirst("^0+(?!$)", "");
                }
                if (this.incomingNumber != null && this.country.equals("India") && this.incomingNumber.length() > 4) {
                    String trimmedNumber = this.incomingNumber.substring(0, 4);
                    String justfinelength = trimmedNumber.trim();
                    String trimmedNumber2zerodigit = justfinelength.replaceFirst("^0+(?!$)", "");
                    if (this.incomingNumber.startsWith("140")) {
                        if (this.incomingNumber.length() > 5) {
                            String trimmedNumber6digit = this.incomingNumber.substring(0, 6);
                            Cursor mCursorCode = this.codeDb.query(
                                    "msccodes", "series = ? ", trimmedNumber6digit);
                            if (mCursorCode != null && mCursorCode.moveToFirst()) {
                                String telecomCirlce = mCursorCode.getString(
                                        mCursorCode.getColumnIndexOrThrow("telecomcircle"));
                                String telecomOperators = mCursorCode.getString(
                                        mCursorCode.getColumnIndexOrThrow("operators"));
                                String telecomGsm = mCursorCode.getString(mCursorCode.getColumnIndexOrThrow("gsmcdma"));
                                this.callCategory = "TeleMarketers";
                                this.operator = "TeleMark";
                                this.locationText = telecomCirlce;
                                this.operatorDisplay = this.callCategory + " - " + telecomCirlce;
                                loadToastSettings();
                                mCursorCode.close();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    Cursor seriesCursor = this.codeDb.query((
                            "msccodes"), "series = ? ", trimmedNumber2zerodigit);
                    Cursor c2digit = this.codeDb.query(
                            "stdcode", "code = ? ", trimmedNumber2zerodigit.substring(
                            0, 2));
                    Cursor c3digit = this.codeDb.query(
                            "stdcode", "code = ? ", trimmedNumber2zerodigit.substring(
                            0, 3));
                    Cursor c4digit = this.codeDb.query(
                            "stdcode", "code = ? ", trimmedNumber2zerodigit);
                    String cityLatestResult = null;
                    String districtLatestResult = null;
                    String stateLatestResult = null;
                    if (seriesCursor != null && seriesCursor.moveToFirst()) {
                        String telecomCirlce = seriesCursor.getString(
                                seriesCursor.getColumnIndexOrThrow("telecomcircle"));
                        String telecomOperators = seriesCursor.getString(
                                seriesCursor.getColumnIndexOrThrow("operators"));
                        String telecomGsm = seriesCursor.getString(
                                seriesCursor.getColumnIndexOrThrow("gsmcdma"));
                        // several series match: narrow down with five digits
                        if (seriesCursor.getCount() > 1 && this.incomingNumber != null &&
                                this.incomingNumber.length() > 4) {
                            String trimmedNumber5digit = this.incomingNumber.substring(0, 5);
                            seriesCursor = this.codeDb.query((
                                    "msccodes"), "series = ? ", trimmedNumber5digit);
                            if (seriesCursor != null && seriesCursor.moveToFirst()) {
                                telecomCirlce = seriesCursor.getString(
                                        seriesCursor.getColumnIndexOrThrow("telecomcircle"));
                                telecomOperators = seriesCursor.getString(
                                        seriesCursor.getColumnIndexOrThrow("operators"));
                                telecomGsm = seriesCursor.getString(
                                        seriesCursor.getColumnIndexOrThrow("gsmcdma"));
                            }
                        }
                        this.callCategory = "Mobile";
                        this.operator = telecomOperators;
                        this.locationText = telecomCirlce;
                        this.operatorDisplay = telecomOperators + " - " + telecomCirlce;
                        loadToastSettings();
                    } else {
                        if (c2digit == null || !c2digit.moveToFirst()) {
                            baseCode = '\u0002';
                        } else {
                            cityLatestResult = c2digit.getString(c2digit.getColumnIndexOrThrow("city"));
                            baseCode = this.incomingNumber.charAt(2);
                            districtLatestResult = c2digit.getString(
                                    c2digit.getColumnIndexOrThrow("district"));
                            stateLatestResult = c2digit.getString(
                                    c2digit.getColumnIndexOrThrow("state"));
                        }
                        if (c3digit != null && c3digit.moveToFirst()) {
                            cityLatestResult = c3digit.getString(c3digit.getColumnIndexOrThrow("city"));
                            baseCode = this.incomingNumber.charAt(3);
                            districtLatestResult = c3digit.getString(
                                    c3digit.getColumnIndexOrThrow("district"));
                            stateLatestResult = c3digit.getString(
                                    c3digit.getColumnIndexOrThrow("state"));
                        }
                        if (c4digit != null && c4digit.moveToFirst()) {
                            cityLatestResult = c4digit.getString(c4digit.getColumnIndexOrThrow("city"));
                            baseCode = this.incomingNumber.charAt(4);
                            districtLatestResult = c4digit.getString(
                                    c4digit.getColumnIndexOrThrow("district"));
                            stateLatestResult = c4digit.getString(
                                    c4digit.getColumnIndexOrThrow("state"));
                        }
                        if (cityLatestResult != null) {
                            this.callCategory = "Landline";
                            this.locationText = cityLatestResult + ", " + stateLatestResult;
                            this.operator = getOperatorForDigit(baseCode);
                            this.operatorDisplay = getOperatorForDigit(
                                    baseCode) + " - " + cityLatestResult + ", " + stateLatestResult;
                        } else {
                            this.callCategory = "Unknown";
                            this.operator = "Unknown";
                            this.locationText = "Unknown";
                            this.operatorDisplay = "Unidentified Caller";
                        }
                        loadToastSettings();
                    }
                    if (seriesCursor != null) {
                        seriesCursor.close();
                    }
                    if (c2digit != null) {
                        c2digit.close();
                    }
                    if (c3digit != null) {
                        c3digit.close();
                    }
                    if (c4digit != null) {
                        c4digit.close();
                    }
                } else if (this.incomingNumber != null &&
                        this.incomingNumber.length() > 5 && this.country.endsWith("other")) {
                    String trimmedNumber = this.incomingNumber.substring(1, 5);
                    if (trimmedNumber.startsWith("1")) {
                        String maxMobilDigit = this.incomingNumber.substring(2, 5);
                        Cursor mCursorUsa = this.codeDb.query(
                                "msccodes", "series = ? ", maxMobilDigit);
                        if (mCursorUsa != null && mCursorUsa.moveToFirst()) {
                            String telecomCirlce = mCursorUsa.getString(
                                    mCursorUsa.getColumnIndexOrThrow("telecomcircle"));
                            String telecomOperators = mCursorUsa.getString(
                                    mCursorUsa.getColumnIndexOrThrow("operators"));
                            this.callCategory = "ISD CALL";
                            this.operator = "World";
                            this.locationText = telecomCirlce + ", " + "USA";
                            this.operatorDisplay = telecomCirlce + "\n" + telecomOperators + ", " + "USA";
                        } else {
                            this.callCategory = "UnKnown";
                            this.operator = "Unknown";
                            this.locationText = "Unknown";
                            this.operatorDisplay = "Unidentified Caller";
                        }
                        if (mCursorUsa != null) {
                            mCursorUsa.close();
                        }
                    } else {
                        String cityLatestResult = null;
                        String districtLatestResult = null;
                        Cursor c2digitISD = this.codeDb.query(
                                "isdcode", "isdcode = ? ", trimmedNumber.substring(
                                0, 2));
                        Cursor c3digitISD = this.codeDb.query(
                                "isdcode", "isdcode = ? ", trimmedNumber.substring(
                                0, 3));
                        Cursor c4digitISD = this.codeDb.query(
                                "isdcode", "isdcode = ? ", trimmedNumber);
                        if (c2digitISD != null && c2digitISD.moveToFirst()) {
                            cityLatestResult = c2digitISD.getString(
                                    c2digitISD.getColumnIndexOrThrow("country"));
                            districtLatestResult = c2digitISD.getString(
                                    c2digitISD.getColumnIndexOrThrow("capital"));
                        }
                        if (c3digitISD != null && c3digitISD.moveToFirst()) {
                            cityLatestResult = c3digitISD.getString(
                                    c3digitISD.getColumnIndexOrThrow("country"));
                            districtLatestResult = c3digitISD.getString(
                                    c3digitISD.getColumnIndexOrThrow("capital"));
                        }
                        if (c4digitISD != null && c4digitISD.moveToFirst()) {
                            cityLatestResult = c4digitISD.getString(
                                    c4digitISD.getColumnIndexOrThrow("country"));
                            districtLatestResult = c4digitISD.getString(
                                    c4digitISD.getColumnIndexOrThrow("capital"));
                        }
                        if (cityLatestResult != null) {
                            this.callCategory = "ISD CALL";
                            this.operator = "World";
                            this.locationText = districtLatestResult + ", " + cityLatestResult;
                            this.operatorDisplay = districtLatestResult + " - " + cityLatestResult;
                        } else {
                            this.callCategory = "UnKnown";
                            this.operator = "Unknown";
                            this.locationText = "Unknown";
                            this.operatorDisplay = "Unidentified Caller";
                        }
                        if (c2digitISD != null) {
                            c2digitISD.close();
                        }
                        if (c3digitISD != null) {
                            c3digitISD.close();
                        }
                        if (c4digitISD != null) {
                            c4digitISD.close();
                        }
                    }
                    loadToastSettings();
                }
            }
        } catch (Exception e) {
            if (AppConstants.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    boolean dragging = false;
    int lastRawY;
    int downRawY;
    int lastRawX;
    int downRawX;
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            WindowManager.LayoutParams localLayoutParams = buildLayoutParams();
            // distance covered by the gesture so far, used as a drag threshold
            int xDiff = lastRawX - downRawX;
            int yDiff = lastRawY - downRawY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    downRawX = lastRawX;
                    downRawY = lastRawY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveX = (int) event.getRawX() - lastRawX;
                    int moveY = (int) event.getRawY() - lastRawY;
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();

                    if (Math.abs(xDiff) < 5 && Math.abs(yDiff) < 5) {
                        dragging = true;
                    } else if (event.getPointerCount() != 1) {
                        dragging = true;
                    } else {
                        localLayoutParams.x += moveX;
                        localLayoutParams.y += moveY;
                        dragging = true;
                        try {
                            windowManager.updateViewLayout(inflateToastView(), localLayoutParams);
                        } catch (Exception e) {

                        }
                    }
                    break;
            }
            return dragging;
        }

    };


    private WindowManager.LayoutParams buildLayoutParams() {
        if (layoutParams != null)
            return layoutParams;
        if (appPrefs != null)
            toastPosition = appPrefs.getString("toastPositionout", "Center");

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        layoutParams.format = PixelFormat.TRANSLUCENT;


        if (toastPosition.equals("Top")) {
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else if (toastPosition.equals("Center")) {
            layoutParams.gravity = Gravity.CENTER;
        } else if (toastPosition.equals("Bottom")) {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        } else {
            layoutParams.gravity = Gravity.CENTER;
        }
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.windowAnimations = R.style.ToastAnimationCaller;
        return layoutParams;
    }

    private View inflateToastView() {
        if (toastView != null) {
            return toastView;
        }
        try {
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            toastView = inflater.inflate(R.layout.toastlayoutincoming, null);
            toastView.setOnTouchListener(touchListener);

            final LinearLayout canceltoast = (LinearLayout) toastView.findViewById(R.id.closeimage_lay);
            canceltoast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        rippleView.stopRippleAnimation();
                        if (toastView != null && windowManager != null) {
                            windowManager.removeView(toastView);
                            toastView = null;
                            windowManager = null;
                        }
                    } catch (Exception ex) {
                    }
                }
            });
            populateToastView(toastView);
            dismissTimer = new CountDownTimer(15000L, 1000) {
                public void onTick(long millisUntilFinished) {
                    int secondsRemaining = (int) millisUntilFinished / 1000;
                }

                public void onFinish() {
                    try {
                        if (toastView != null && windowManager != null) {
                            windowManager.removeView(toastView);
                        }
                    } catch (Exception ex) {
                    }
                }
            }.start();
        } catch (Exception e) {
            if (AppConstants.DEBUG) {
                e.printStackTrace();
            }
        }
        return toastView;
    }

    private void showWindowToast() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(inflateToastView(), buildLayoutParams());
    }

    private void showClassicToast() {
        try {
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.toastlayoutincoming, null);
            populateToastView(layout);
            showToast(layout);
        } catch (Exception ex) {
            if (AppConstants.DEBUG) {
                ex.printStackTrace();
            }
        }
    }

    private void populateToastView(View layout) {
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                simCountryIso = telephonyManager.getSimCountryIso().toUpperCase();
            }
            if (!this.callerNumber.startsWith("+")) {
                this.countryCode = getDialingCode(this.simCountryIso);
            } else {
                this.countryCode = "";
            }
            timerPrefs = getApplicationContext().getSharedPreferences("timer", 0);
            enableOperatorImage = false;

            if (prefs != null) {
                enableOperatorImage = prefs.getBoolean("display_operatorlogo", true);
            }
            if (appPrefs != null) {
                toastBgColor = appPrefs.getInt("toast_color_bg");
                toastPosition = appPrefs.getString("toastPositionout", "Center");
            }
            RelativeLayout toastRelative = (RelativeLayout) layout.findViewById(R.id.customtoastmessageincoming);
            TextView toastMessage = (TextView) layout.findViewById(R.id.customToastText);
            callTypeView = (TextView) layout.findViewById(R.id.callType);
            dismissHint = (TextView) layout.findViewById(R.id.dismissincall);
            dismissHint.setVisibility(View.INVISIBLE);
            TextView toastLastCallTime = (TextView) layout.findViewById(R.id.lastcallinfo);
            rippleView = (RippleBackground) layout.findViewById(R.id.ripple_content);
            rippleView.startRippleAnimation();
            customImage = (ImageView) layout.findViewById(R.id.customToastImage);
            operatorImage = (ImageView) layout.findViewById(R.id.operator_imageview);
            ImageView creditsBy = (ImageView) layout.findViewById(R.id.credits_by);
            TextView toastNumber = (TextView) layout.findViewById(R.id.caller_number);
            TextView toastOperator = (TextView) layout.findViewById(R.id.caller_operator);
            toastNumber.setText(this.callerNumber);
            toastOperator.setText(this.operatorDisplay);
            int primaryTextColor;
            int secondaryTextColor;
            // -11 means no toast colour has been stored yet
            if (toastBgColor != -11) {
                toastRelative.setBackgroundColor(toastBgColor);
                if (appPrefs.getInt("toast_text_color") == 1) {
                    primaryTextColor = this.getApplicationContext().getResources().getColor(R.color.primary_text_dark);
                    secondaryTextColor = this.getApplicationContext().getResources().getColor(R.color.secondary_text_dark);
                } else {
                    primaryTextColor = this.getApplicationContext().getResources().getColor(R.color.primary_text_light);
                    secondaryTextColor = this.getApplicationContext().getResources().getColor(R.color.secondary_text_light);
                }
                callTypeView.setTextColor(primaryTextColor);
                toastMessage.setTextColor(secondaryTextColor);
                dismissHint.setTextColor(secondaryTextColor);
            } else {
                int bgColor = this.getApplicationContext().getResources().getColor(R.color.dblue);
                toastRelative.setBackgroundColor(bgColor);
                primaryTextColor = this.getApplicationContext().getResources().getColor(R.color.primary_text_dark);
                secondaryTextColor = this.getApplicationContext().getResources().getColor(R.color.secondary_text_dark);
                callTypeView.setTextColor(primaryTextColor);
                toastMessage.setTextColor(secondaryTextColor);
                dismissHint.setTextColor(secondaryTextColor);
                appPrefs.putInt("toast_color_bg", bgColor);
                appPrefs.putInt("toast_text_color", 1);
            }
            String name;
            if (this.callCategory.equals("Landline")) {
                customImage.setVisibility(View.VISIBLE);
                operatorImage.setVisibility(View.GONE);
                customImage.setImageResource(R.drawable.phone_icon_land);

            } else if (this.contactPhoto != null) {
                Glide.with(getApplicationContext())
                        .load(this.contactPhoto)
                        .asBitmap()
                        .placeholder(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_person_black_24dp))
                        .centerCrop()
                        .into(
                                new BitmapImageViewTarget(this.customImage) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        try {
                                            RoundedBitmapDrawable roundedImage = RoundedBitmapDrawableFactory.create(serviceContext.getResources(), resource);
                                            roundedImage.setCircular(true);
                                            customImage.setVisibility(View.VISIBLE);
                                            operatorImage.setVisibility(View.GONE);
                                            customImage.setImageDrawable(roundedImage);
                                        } catch (Exception e) {
                                            if (enableOperatorImage && operator != null) {
                                                int resourceId = CarrierLogoResolver.getLogoResId(operator);
                                                if (resourceId != -1) {
                                                    operatorImage.setImageResource(resourceId);
                                                    customImage.setVisibility(View.GONE);
                                                    operatorImage.setVisibility(View.VISIBLE);
                                                }
                                            }

                                        }
                                    }
                                }

                        );
            } else {
                if (enableOperatorImage && operator != null) {
                    int resourceId = CarrierLogoResolver.getLogoResId(operator);
                    if (resourceId != -1) {
                        operatorImage.setImageResource(resourceId);
                        customImage.setVisibility(View.GONE);
                        operatorImage.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (AppConstants.DEBUG) {
                Log.e(AppConstants.LOG_TAG, "User Name = " + this.contactName);
            }
            if (this.contactName == null) {
                name = this.callerNumber;
            } else {
                name = this.contactName;
            }
            callTypeView.setText(name);
            firstLookup = timerPrefs.getBoolean("flag1", true);
            if (firstLookup) {
                SharedPreferences.Editor editor = timerPrefs.edit();
                editor.putBoolean("flag1", false).apply();
                RequestPersonInfo infoRequest = new RequestPersonInfo(this, simCountryIso, this.callerNumber, this);
                infoRequest.stringRequestInfo();
            } else {
                RequestPersonInfo2 infoRequest2 = new RequestPersonInfo2(this, this.countryCode, this.callerNumber, this);
                infoRequest2.stringRequestInfo();
            }
            String lastCallTime = getLastCallTime();
            if (lastCallTime != null) {
                toastLastCallTime.setText("Last call " + lastCallTime);
            } else {
                toastLastCallTime.setVisibility(View.GONE);
            }
            toastMessage.setText(locationText);
        } catch (Exception e) {
            if (AppConstants.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestCallback(String personNameResponse) {
    }

    @Override
    public void requestCallback(String name, String imageUrl) {
        if (name != null) {
            if (this.contactName == null) {
                predictiveName = name;
                callTypeView.setText(name);
            }
        }
        if (imageUrl != null) {
            if (this.contactPhoto == null) {
                operatorImage.setVisibility(View.GONE);
                customImage.setVisibility(View.VISIBLE);
                customImage.setImageResource(0);
                customImage.setImageDrawable(null);
                this.imageUrl = imageUrl;
                Glide.with(this).load(imageUrl).into(customImage);
            }
        }
    }

    private boolean showSavePrompt = true;

    private boolean showCalledPrompt = true;

    private void showToast(View layout) {
        try {
            toast = new Toast(getApplicationContext());
            if (toast != null) {
                toast.setDuration(Toast.LENGTH_LONG);
                if (toastPosition.equals("Top")) {
                    toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                } else if (toastPosition.equals("Center")) {
                    toast.setGravity(Gravity.CENTER | Gravity.FILL_HORIZONTAL, 0, 0);
                } else if (toastPosition.equals("Bottom")) {
                    toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
                } else {
                    // a numeric position is a percentage of the screen height
                    try {
                        int position = Integer.parseInt(toastPosition);
                        int screenHeight = 0;
                        DisplayMetrics metrics = new DisplayMetrics();
                        WindowManager mWindowManager = (WindowManager) serviceContext.getSystemService(Context.WINDOW_SERVICE);
                        if (mWindowManager != null && metrics != null) {
                            mWindowManager.getDefaultDisplay().getMetrics(metrics);
                            screenHeight = metrics.heightPixels;

                        }
                        int point = (screenHeight * position) / 100;
                        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, point);
                    } catch (Exception e) {
                        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                    }
                }
                LinearLayout dismissLayout = (LinearLayout) layout.findViewById(R.id.closeimage_lay);
                dismissLayout.setVisibility(View.GONE);
                toast.setView(layout);
                toastShowing = true;
                // re-show the toast every second to keep it on screen longer than LENGTH_LONG
                dismissTimer = new CountDownTimer(7000L, 1000) {
                    public void onTick(long millisUntilFinished) {
                        if (toast != null)
                            toast.show();
                    }

                    public void onFinish() {
                        if (toast != null) {
                            toast.cancel();
                            toastShowing = false;
                        }
                    }
                }.start();
            }
        } catch (Exception ex) {
            if (AppConstants.DEBUG) {
                ex.printStackTrace();
            }
        }
    }


    private String getLastCallTime() {
        String datenvalue = null;
        try {
            if (!this.codeDb.isOpen()) {
                this.codeDb.open();
            }
            if (!this.callInfoDb.isOpen()) {
                this.callInfoDb.open();
            }
            Cursor mDbfetch = this.callInfoDb.query("calldetail", (
                    "NUMBER = ?"), this.callerNumber);
            if (mDbfetch == null) {
                return null;
            }
            if (mDbfetch.getCount() == 0) {
                return null;
            }
            if (mDbfetch.moveToFirst()) {
                String lastCall = mDbfetch.getString(mDbfetch.getColumnIndexOrThrow("CLASTCALL"));
                if (lastCall != null) {
                    PrettyTime time = new PrettyTime();
                    datenvalue = time.format(new Date(Long.parseLong(lastCall)));
                }
            }
            return datenvalue;
        } catch (Exception ex) {
            if (AppConstants.DEBUG) {
                ex.printStackTrace();
            }
        }
        return null;
    }


    private String getOperatorForDigit(char data) {
        String operator = "Landline";
        switch (data) {
            case '1':
            case '4': {
                operator = "Bharti Airtel";
                break;
            }
            case '2': {
                operator = "BSNL or MTNL";
                break;
            }
            case '3': {
                operator = "Reliance Communications";
                break;
            }
            case '6': {
                operator = "Tata Indicom";
                break;
            }

        }
        return operator;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (toastView != null && windowManager != null) {
                windowManager.removeView(toastView);
            }
        } catch (Exception e) {
        }
        if (this.codeDb != null && this.codeDb.isOpen()) {
            this.codeDb.close();
        }
        if (this.toast != null) {
            if (dismissTimer != null) {
                dismissTimer.cancel();
            }
            this.toast.cancel();
            this.toast = null;
            dismissTimer = null;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processCallLogs() {
        activeCount--;
        if (AppConstants.DEBUG) {
            Log.e(AppConstants.LOG_TAG, "checkCallLogs is Called Outside");
        }
        if (AppConstants.DEBUG) {
            Log.e(AppConstants.LOG_TAG, "checkCallLogs is Called");
        }
        if (this.callInfoDb == null) {
            this.callInfoDb = new CallDatabase(getApplicationContext());
        }
        if (!this.callInfoDb.isOpen()) {
            this.callInfoDb.open();
        }
        for (int i = pendingNumbers.size() - 1; i >= 0; i--) {
            this.incomingNumber = pendingNumbers.get(i);
            pendingNumbers.remove(i);
            Cursor mCursorCall = getContentResolver().query(
                    callLogUri, null, "number = ?", new String[]{this.incomingNumber}, "date DESC");
            if (mCursorCall == null) {
                if (AppConstants.DEBUG) {
                    Log.e(AppConstants.LOG_TAG, "mCursorCall.getCount() is Zero");
                }
                return;
            }
            if (mCursorCall.getCount() == 0) {
                mCursorCall.close();
                return;
            }
            mCursorCall.moveToFirst();
            String durationin = mCursorCall.getString(mCursorCall.getColumnIndex("duration"));
            String date = mCursorCall.getString(mCursorCall.getColumnIndex("date"));
            String type = mCursorCall.getString(mCursorCall.getColumnIndex("type"));
            String log_id = mCursorCall.getString(mCursorCall.getColumnIndex("_id"));
            this.callValues = new ContentValues();
            this.callValues.put("TIME", durationin);
            this.callValues.put("CALLTYPE", type);
            this.callValues.put("PLACENAME", date);
            this.callValues.put("log_association", log_id);
            String name = null;
            String photo = null;
            KeyValue contactInfo = ContactLookup.findContactInfo(this, this.incomingNumber);
            if(contactInfo != null) {
                name = contactInfo.getKey();
                photo = contactInfo.getValue();
            }
            saveCallDetail(durationin, date, type, this.incomingNumber, name, photo);
            this.callValues.put("NAME", name);
            this.callValues.put("NUMBER", this.incomingNumber);
            this.callValues.put("log_photo", photo);
            this.callValues.put("log_loc", this.locationText);
            this.callValues.put("log_operator", this.operator);
            long duration = 0L;
            try {
                duration = Long.parseLong(durationin);
            } catch (Exception e) {
            }
            try {
                if (name != null || !this.showSavePrompt || duration < 0) {
                } else {
                    String duratedisplay = TimeFormatUtils.formatDuration((int) duration);
                    Intent intentSave = new Intent(this, CallerSavePromptActivity.class);
                    if (AppConstants.DEBUG) {
                        Log.e(AppConstants.LOG_TAG, "Show the Save Propmt to the User");
                    }
                    intentSave.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        intentSave.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    intentSave.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intentSave.putExtra("numberToSave", this.incomingNumber);
                    intentSave.putExtra("callDur", duratedisplay);
                    intentSave.putExtra("callType", "outgoing");
                    intentSave.putExtra("callLoc", this.locationText);
                    if (predictiveName != null) {
                        intentSave.putExtra("pridictiveName", predictiveName);
                    }
                    if (imageUrl != null) {
                        intentSave.putExtra("callOp", operator);
                    } else {
                        intentSave.putExtra("callOp", this.operator);
                    }
                    startActivity(intentSave);
                }
            } catch (Exception e) {
                if (this.callInfoDb != null && this.callInfoDb.isOpen()) {
                    this.callInfoDb.close();
                }
                activeCount = 0;
                stopSelf();
                return;
            }
            this.callInfoDb.insert("callinfotable", this.callValues);
            mCursorCall.close();
        }
        if (this.callInfoDb != null && this.callInfoDb.isOpen()) {
            this.callInfoDb.close();
        }
        activeCount = 0;
        stopSelf();
    }

    private void saveCallDetail(String durationin, String date, String type, String number, String name, String photo) {
        try {
            if (this.callInfoDb != null) {
                if (!this.callInfoDb.isOpen()) {
                    this.callInfoDb.open();
                }
                ContentValues mInitrec = new ContentValues();
                mInitrec.put("NUMBER", number);
                Cursor mCallresult = this.callInfoDb.query(("calldetail"), "NUMBER = ? ", number);
                mInitrec.put("NAME", name);
                long duration = 0;
                try {
                    duration = Long.parseLong(durationin);
                } catch (Exception e) {
                }
                long inmins = 0;
                long outmins = 0;
                int misscount = 0;
                int recceived = 0;
                int dialed = 0;
                // call log types: 1 incoming, 2 outgoing, 3 missed, 4 voicemail
                if (type != null) {
                    if (type.equals("3") || type.equals("4")) {
                        misscount = 0 + 1;
                    } else if (type.equals("2")) {
                        dialed = 0 + 1;
                        outmins = duration;
                    } else if (type.equals("1")) {
                        recceived = 0 + 1;
                        inmins = duration;
                    }
                }
                if (mCallresult != null) {
                    if (mCallresult.getCount() != 0) {
                        if (mCallresult.moveToFirst()) {
                            long storedValue = 0;
                            if (misscount != 0) {
                                misscount += mCallresult.getInt(mCallresult.getColumnIndexOrThrow("CMISSNO"));
                                mInitrec.put("CMISSNO", Integer.valueOf(misscount));
                            }
                            if (dialed != 0) {
                                dialed += mCallresult.getInt(mCallresult.getColumnIndexOrThrow("CDAILNO"));
                                try {
                                    storedValue = Long.parseLong(mCallresult.getString(mCallresult.getColumnIndexOrThrow("COUTMINS")));
                                } catch (Exception e) {
                                }
                                outmins += storedValue;
                                mInitrec.put("CDAILNO", Integer.valueOf(dialed));
                                mInitrec.put("COUTMINS", "" + outmins);
                            }
                            if (recceived != 0) {
                                recceived += mCallresult.getInt(mCallresult.getColumnIndexOrThrow("CRECVNO"));
                                try {
                                    storedValue = Long.parseLong(mCallresult.getString(mCallresult.getColumnIndexOrThrow("CINMINS")));
                                } catch (Exception e) {
                                }
                                inmins += storedValue;
                                mInitrec.put("CRECVNO", Integer.valueOf(recceived));
                                mInitrec.put("CINMINS", "" + inmins);
                            }
                            try {
                                storedValue = Long.parseLong(mCallresult.getString(mCallresult.getColumnIndexOrThrow("CMAXCALL")));
                            } catch (Exception e) {
                            }
                            if (duration > storedValue) {
                                mInitrec.put("CMAXCALL", "" + duration);
                            }
                            String firstCall = mCallresult.getString(mCallresult.getColumnIndexOrThrow("CISTCALL"));
                            long callDate = Long.parseLong(date);
                            if (callDate < Long.parseLong(firstCall)) {
                                mInitrec.put("CISTCALL", "" + callDate);
                            }
                            mInitrec.put("CLASTCALL", "" + callDate);
                            String recentsPhoto = mCallresult.getString(mCallresult.getColumnIndexOrThrow("recents_photo"));
                            if (recentsPhoto == null && photo != null) {
                                mInitrec.put("recents_photo", photo);
                            }
                            this.callInfoDb.update(("calldetail"), "NUMBER = ? ", mInitrec, this.incomingNumber);
                        }
                        if (mCallresult != null) {
                            mCallresult.close();
                            return;
                        }
                        return;
                    }
                }
                mInitrec.put("CMISSNO", Integer.valueOf(misscount));
                mInitrec.put("CRECVNO", Integer.valueOf(recceived));
                mInitrec.put("CDAILNO", Integer.valueOf(dialed));
                mInitrec.put("CINMINS", "" + inmins);
                mInitrec.put("COUTMINS", "" + outmins);
                mInitrec.put("SMSREC", Integer.valueOf(0));
                mInitrec.put("SMSSEN", Integer.valueOf(0));
                mInitrec.put("CLASTCALL", date);
                mInitrec.put("CMAXCALL", durationin);
                mInitrec.put("CISTCALL", date);
                mInitrec.put("recents_photo", photo);
                this.callInfoDb.insert(("calldetail"), mInitrec);
                if (mCallresult != null) {
                    mCallresult.close();
                }
            }
        } catch (Exception e) {
            if (AppConstants.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    public String getDialingCode(String countryISOCode) {
        if (countryISOCode != null) {
            String[] arrayCountryCodes = getResources().getStringArray(R.array.CountryCodes);
            for (int i = 0; i < arrayCountryCodes.length; i++) {
                String[] arrCountry = arrayCountryCodes[i].split("-");
                if (arrCountry[1].trim().equals(countryISOCode.trim())) {
                    return "+" + arrCountry[0];
                }
            }
            return "+91";
        }
        return "+91";
    }
}
