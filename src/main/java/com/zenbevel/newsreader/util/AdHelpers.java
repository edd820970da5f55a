package com.zenbevel.newsreader.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Requests the banner ad each screen shows.
 */
@Singleton
public class AdHelpers {

    private static final String TAG = AdHelpers.class.getSimpleName();

    private final Context mContext;

    @Inject
    public AdHelpers(Context context) {
        mContext = context;
    }

    public void loadAd(AdView adView) {
        Log.d(TAG, "Requesting ad for " + mContext.getPackageName());
        adView.loadAd(new AdRequest.Builder().build());
    }
}
