/*
 * Supplies the WindowManager binding by calling the given ApplicationModule on each get(), and
 * rejects a null result.
 */
package com.zenbevel.newsreader.dagger;

import android.view.WindowManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideWindowManagerFactory implements Factory<WindowManager> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideWindowManagerFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override 
  public WindowManager get() {
    // No caching happens, so each get() asks the module again; a null return throws with this
    // message.
    return Preconditions.checkNotNull(module.provideWindowManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WindowManager> create(ApplicationModule module) {
    return new ApplicationModule_ProvideWindowManagerFactory(module);
  }
}
