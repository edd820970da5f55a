/*
 * Sets AllSectionFragment's descriptor service from a provider. injectMembers rejects a null
 * fragment with a NullPointerException, while the static injectMDescriptorService sets the same
 * field without that check.
 */
package com.zenbevel.newsreader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AllSectionFragment_MembersInjector implements MembersInjector<AllSectionFragment> {
  private final Provider<DescriptorService> mDescriptorServiceProvider;

  public AllSectionFragment_MembersInjector(Provider<DescriptorService> mDescriptorServiceProvider) {  
    this.mDescriptorServiceProvider = mDescriptorServiceProvider;
  }

  public static MembersInjector<AllSectionFragment> create(Provider<DescriptorService> mDescriptorServiceProvider) {  
      return new AllSectionFragment_MembersInjector(mDescriptorServiceProvider);
  }

  @Override
  public void injectMembers(AllSectionFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on every call, so whether fragments share one service depends on the
    // provider's scope.
    instance.mDescriptorService = mDescriptorServiceProvider.get();
  }
  
  public static void injectMDescriptorService(AllSectionFragment instance, Provider<DescriptorService> mDescriptorServiceProvider) {
    instance.mDescriptorService = mDescriptorServiceProvider.get();
  }
}
