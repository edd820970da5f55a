/*
 * Creates a DescriptorService on every get call, using a context and a PreferencesHelper taken
 * from the given providers. The create method only wraps the two providers.
 */
package com.zenbevel.newsreader;

import android.content.Context;

import com.zenbevel.newsreader.util.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DescriptorService_Factory implements Factory<DescriptorService> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferencesHelper> preferencesHelperProvider;

  public DescriptorService_Factory(
      Provider<Context> contextProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {  
    this.contextProvider = contextProvider;
    this.preferencesHelperProvider = preferencesHelperProvider;
  }

  @Override
  public DescriptorService get() {  
    // Both providers are queried on each call, so every get builds a separate instance.
    return new DescriptorService(contextProvider.get(), preferencesHelperProvider.get());
  }

  public static Factory<DescriptorService> create(
      Provider<Context> contextProvider,
      Provider<PreferencesHelper> preferencesHelperProvider) {  
    return new DescriptorService_Factory(contextProvider, preferencesHelperProvider);
  }
}
