/*
 * Decides, each time an alarm broadcast arrives, whether to start a background cache refresh.
 * onReceive first fills the injected preferences and connectivity fields. shouldSendIntent then
 * checks the auto-sync and Wi-Fi-only settings. Only when it returns true does sendIntent start
 * DownloaderIntentService through startWakefulService, which keeps the device awake while the
 * service is started.
 */
package com.zenbevel.newsreader;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.zenbevel.newsreader.util.PersistentLogger;
import com.zenbevel.newsreader.util.PreferencesHelper;

import javax.inject.Inject;

public final class AlarmReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = AlarmReceiver.class.getName();

    @Inject protected PreferencesHelper mPreferences;
    @Inject protected ConnectivityManager mConnectivityManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injection must run before handleReceive, because shouldSendIntent reads both injected
        // fields.
        NewsReaderApplication.applicationComponent(context).inject(this);
        handleReceive(context);
    }

    private void handleReceive(Context context) {
        PersistentLogger.log(TAG, "Received alarm");
        if (shouldSendIntent()) {
            PersistentLogger.log(TAG, "Sending intent to update cache");
            sendUpdateIntents(context);
        } else {
            PersistentLogger.log(TAG, "Not sending intent to update cache");
        }
    }

    /**
     * With auto-sync off the result is false whatever the network. With Wi-Fi-only off, any
     * network state gives true. With Wi-Fi-only on, the active network must be non-null, connected
     * and of Wi-Fi type, so no network or a mobile network gives false.
     */
    private boolean shouldSendIntent() {
        if (mPreferences.isAutoSync()) {
            if (mPreferences.isSyncOnWiFiOnly()) {
                final NetworkInfo networkInfo =
                        mConnectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected() &&
                        networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    PersistentLogger.log(TAG, "Wifi connected, sending intent");
                    return true;
                } else {
                    Log.d(TAG, "Wifi disconnected, not sending intent");
                    return false;
                }
            } else {
                Log.d(TAG, "SyncOnWifiOnly is false, sending intent");
                return true;
            }
        } else {
            PersistentLogger.log(TAG, "Autosync disabled, not sending intent");
            return false;
        }
    }


    private void sendUpdateIntents(Context context) {
        sendIntent(context, Constants.UPDATE_DESCRIPTORS_AND_CACHE);
    }


    private void sendIntent(Context context, String intent) {
        final Intent toSend = new Intent(context, DownloaderIntentService.class);
        // The action name passed in becomes a boolean extra key set to true, and TIMER_UPDATE is
        // added as a second extra marking this start as alarm-driven.
        toSend.putExtra(intent, true);
        toSend.putExtra(Constants.TIMER_UPDATE, true);
        startWakefulService(context, toSend);
    }
}
