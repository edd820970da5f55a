/*
 * Builds PreferencesHelper instances for dagger from a Context provider and an AlarmManager
 * provider.
 */
package com.zenbevel.newsreader.util;

import android.app.AlarmManager;
import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreferencesHelper_Factory implements Factory<PreferencesHelper> {
    private final Provider<Context> contextProvider;
    private final Provider<AlarmManager> managerProvider;

    public PreferencesHelper_Factory(Provider<Context> contextProvider, Provider<AlarmManager> managerProvider) {
        this.contextProvider = contextProvider;
        this.managerProvider = managerProvider;
    }

    @Override
    public PreferencesHelper get() {
        // Each get() asks both providers again and returns a new PreferencesHelper; nothing here
        // caches the result.
        return new PreferencesHelper(contextProvider.get(), managerProvider.get());
    }

    /**
     * Static equivalent of the constructor.
     */
    public static Factory<PreferencesHelper> create(Provider<Context> contextProvider, Provider<AlarmManager> managerProvider) {
        return new PreferencesHelper_Factory(contextProvider, managerProvider);
    }
}
