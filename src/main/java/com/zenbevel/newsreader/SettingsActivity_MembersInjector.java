/*
 * Sets the single analytics helpers field of a SettingsActivity from a javax.inject provider,
 * either through an injector made by create or through the static injectMAnalyticsHelpers method.
 * The activity's onStart calls that field, so it must be filled beforehand.
 */
package com.zenbevel.newsreader;

import com.zenbevel.newsreader.util.AnalyticsHelpers;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<AnalyticsHelpers> mAnalyticsHelpersProvider;

  public SettingsActivity_MembersInjector(
      Provider<AnalyticsHelpers> mAnalyticsHelpersProvider) {
    this.mAnalyticsHelpersProvider = mAnalyticsHelpersProvider;
  }

  public static MembersInjector<SettingsActivity> create(
      Provider<AnalyticsHelpers> mAnalyticsHelpersProvider) {
    return new SettingsActivity_MembersInjector(mAnalyticsHelpersProvider);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    // A null activity raises NullPointerException without calling the provider.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mAnalyticsHelpers = mAnalyticsHelpersProvider.get();
  }

  public static void injectMAnalyticsHelpers(
      SettingsActivity instance, Provider<AnalyticsHelpers> mAnalyticsHelpersProvider) {
    instance.mAnalyticsHelpers = mAnalyticsHelpersProvider.get();
  }
}
