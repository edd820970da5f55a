package com.zenbevel.newsreader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shown instead of the main screen when the feed needs a newer version of the app.
 */
public class VersionTooOldActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_too_old);
    }
}
