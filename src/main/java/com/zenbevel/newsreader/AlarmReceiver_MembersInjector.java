/*
 * Fills AlarmReceiver's two injected fields from their providers. injectMembers sets both at once
 * and rejects a null receiver. The static inject methods each set one field from a given provider,
 * without the null check.
 */
package com.zenbevel.newsreader;

import android.net.ConnectivityManager;

import com.zenbevel.newsreader.util.PreferencesHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AlarmReceiver_MembersInjector implements MembersInjector<AlarmReceiver> {
  private final Provider<PreferencesHelper> mPreferencesProvider;
  private final Provider<ConnectivityManager> mConnectivityManagerProvider;

  public AlarmReceiver_MembersInjector(Provider<PreferencesHelper> mPreferencesProvider, Provider<ConnectivityManager> mConnectivityManagerProvider) {  
    this.mPreferencesProvider = mPreferencesProvider;
    this.mConnectivityManagerProvider = mConnectivityManagerProvider;
  }

  public static MembersInjector<AlarmReceiver> create(Provider<PreferencesHelper> mPreferencesProvider, Provider<ConnectivityManager> mConnectivityManagerProvider) {  
      return new AlarmReceiver_MembersInjector(mPreferencesProvider, mConnectivityManagerProvider);
  }

  @Override
  public void injectMembers(AlarmReceiver instance) {  
    // A null instance fails here with a clear message instead of failing on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The providers are asked again on every call, so whether repeated injection hands back the
    // same objects depends on how the providers are scoped.
    instance.mPreferences = mPreferencesProvider.get();
    instance.mConnectivityManager = mConnectivityManagerProvider.get();
  }
  
  public static void injectMPreferences(AlarmReceiver instance, Provider<PreferencesHelper> mPreferencesProvider) {
    instance.mPreferences = mPreferencesProvider.get();
  }

  public static void injectMConnectivityManager(AlarmReceiver instance, Provider<ConnectivityManager> mConnectivityManagerProvider) {
    instance.mConnectivityManager = mConnectivityManagerProvider.get();
  }
}
