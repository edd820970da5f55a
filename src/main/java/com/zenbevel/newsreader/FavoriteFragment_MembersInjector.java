/*
 * Fills FavoriteFragment's DescriptorService field from a Provider. injectMembers rejects a null
 * instance before calling get(), while the static injectMDescriptorService sets the field on the
 * given instance without that check. Each injection calls the provider once.
 */
package com.zenbevel.newsreader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FavoriteFragment_MembersInjector implements MembersInjector<FavoriteFragment> {
    private final Provider<DescriptorService> mDescriptorServiceProvider;

    public FavoriteFragment_MembersInjector(Provider<DescriptorService> mDescriptorServiceProvider) {
        this.mDescriptorServiceProvider = mDescriptorServiceProvider;
    }

    public static MembersInjector<FavoriteFragment> create(Provider<DescriptorService> mDescriptorServiceProvider) {
        return new FavoriteFragment_MembersInjector(mDescriptorServiceProvider);
    }

    @Override
    public void injectMembers(FavoriteFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mDescriptorService = this.mDescriptorServiceProvider.get();
    }

    public static void injectMDescriptorService(FavoriteFragment instance, Provider<DescriptorService> mDescriptorServiceProvider) {
        instance.mDescriptorService = mDescriptorServiceProvider.get();
    }
}
