/*
 * Sets BootEventReceiver's preferences field from its provider, throwing a NullPointerException
 * for a null receiver instead of failing on the field write.
 */
package com.zenbevel.newsreader;

import com.zenbevel.newsreader.util.PreferencesHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BootEventReceiver_MembersInjector implements MembersInjector<BootEventReceiver> {
  private final Provider<PreferencesHelper> mPreferencesProvider;

  public BootEventReceiver_MembersInjector(Provider<PreferencesHelper> mPreferencesProvider) {  
    this.mPreferencesProvider = mPreferencesProvider;
  }

  public static MembersInjector<BootEventReceiver> create(Provider<PreferencesHelper> mPreferencesProvider) {  
      return new BootEventReceiver_MembersInjector(mPreferencesProvider);
  }

  @Override
  public void injectMembers(BootEventReceiver instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A fresh get() is made on each injection; whether it returns the same helper depends on the
    // provider's scope.
    instance.mPreferences = mPreferencesProvider.get();
  }
}
