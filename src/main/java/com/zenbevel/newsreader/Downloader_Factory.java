/*
 * Creates a new Downloader on each get() by pulling a Context and a DescriptorService from its
 * providers and passing them to the constructor; create simply wraps the two providers in a
 * factory.
 */
package com.zenbevel.newsreader;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Downloader_Factory implements Factory<Downloader> {
    private final Provider<Context> contextProvider;
    private final Provider<DescriptorService> descriptorServiceProvider;

    public Downloader_Factory(Provider<Context> contextProvider, Provider<DescriptorService> descriptorServiceProvider) {
        this.contextProvider = contextProvider;
        this.descriptorServiceProvider = descriptorServiceProvider;
    }

    @Override
    public Downloader get() {
        return new Downloader(contextProvider.get(), descriptorServiceProvider.get());
    }

    public static Factory<Downloader> create(Provider<Context> contextProvider, Provider<DescriptorService> descriptorServiceProvider) {
        return new Downloader_Factory(contextProvider, descriptorServiceProvider);
    }
}
