/*
 * Supplies the ConnectivityManager binding by asking the given ApplicationModule for it on each
 * get() call, and rejects a null result.
 */
package com.zenbevel.newsreader.dagger;

import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideConnectivityManagerFactory implements Factory<ConnectivityManager> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideConnectivityManagerFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override 
  public ConnectivityManager get() {
    // Nothing is cached here, so each call reaches the module again; a null return throws with
    // this message.
    return Preconditions.checkNotNull(module.provideConnectivityManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ConnectivityManager> create(ApplicationModule module) {
    return new ApplicationModule_ProvideConnectivityManagerFactory(module);
  }
}
