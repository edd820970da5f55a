/*
 * On each broadcast it injects the preferences helper and then calls setupSyncAlarm on it.
 * Injection must come first, since the field is unset until then.
 */
package com.zenbevel.newsreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenbevel.newsreader.util.PreferencesHelper;

import javax.inject.Inject;

public final class BootEventReceiver extends BroadcastReceiver {

    @Inject public PreferencesHelper mPreferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        NewsReaderApplication.applicationComponent(context).inject(this);
        mPreferences.setupSyncAlarm();
    }


}
