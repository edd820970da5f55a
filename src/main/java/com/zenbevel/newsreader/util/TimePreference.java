package com.zenbevel.newsreader.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * A preference that lets the user pick an hour and a minute, stored as one "HH:mm" string.
 */
public class TimePreference extends DialogPreference {

    private static final String DEFAULT_TIME = "00:00";

    private String mTime = DEFAULT_TIME;
    private TimePicker mPicker;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    public static int getHour(String time) {
        return Integer.parseInt(time.split(":")[0]);
    }

    public static int getMinute(String time) {
        return Integer.parseInt(time.split(":")[1]);
    }

    @Override
    protected View onCreateDialogView() {
        mPicker = new TimePicker(getContext());
        mPicker.setIs24HourView(true);
        return mPicker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        mPicker.setCurrentHour(getHour(mTime));
        mPicker.setCurrentMinute(getMinute(mTime));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            String time = String.format(Locale.US, "%02d:%02d", mPicker.getCurrentHour(), mPicker.getCurrentMinute());
            if (callChangeListener(time)) {
                mTime = time;
                persistString(time);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            mTime = getPersistedString(defaultValue != null ? (String) defaultValue : mTime);
        } else {
            mTime = defaultValue != null ? (String) defaultValue : mTime;
            persistString(mTime);
        }
    }
}
