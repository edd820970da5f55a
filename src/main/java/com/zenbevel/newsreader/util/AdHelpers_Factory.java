package com.zenbevel.newsreader.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdHelpers_Factory implements Factory<AdHelpers> {
    private final Provider<Context> contextProvider;

    public AdHelpers_Factory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public AdHelpers get() {
        return new AdHelpers(contextProvider.get());
    }

    public static Factory<AdHelpers> create(Provider<Context> contextProvider) {
        return new AdHelpers_Factory(contextProvider);
    }
}
