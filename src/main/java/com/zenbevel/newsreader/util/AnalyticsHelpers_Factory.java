package com.zenbevel.newsreader.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnalyticsHelpers_Factory implements Factory<AnalyticsHelpers> {
    private final Provider<Context> contextProvider;

    public AnalyticsHelpers_Factory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public AnalyticsHelpers get() {
        return new AnalyticsHelpers(contextProvider.get());
    }

    public static Factory<AnalyticsHelpers> create(Provider<Context> contextProvider) {
        return new AnalyticsHelpers_Factory(contextProvider);
    }
}
