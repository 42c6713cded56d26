/*
 * Creates DiscoveryHandler objects, which take a DiscoveryController. The factory keeps the
 * controller's provider and, on each get call, resolves it and hands the result to newInstance,
 * producing a new handler every time.
 */
package com.stripe.stripeterminal.internal.common.transaction;

import com.stripe.core.hardware.DiscoveryController;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DiscoveryHandler_Factory implements Factory<DiscoveryHandler> {
  private final Provider<DiscoveryController> discoveryControllerProvider;

  public DiscoveryHandler_Factory(Provider<DiscoveryController> discoveryControllerProvider) {
    this.discoveryControllerProvider = discoveryControllerProvider;
  }

  @Override
  public DiscoveryHandler get() {
    return newInstance(discoveryControllerProvider.get());
  }

  public static DiscoveryHandler_Factory create(
      Provider<DiscoveryController> discoveryControllerProvider) {
    return new DiscoveryHandler_Factory(discoveryControllerProvider);
  }

  /**
   * Shared by get and by callers that already hold a DiscoveryController and need no provider.
   */
  public static DiscoveryHandler newInstance(DiscoveryController discoveryController) {
    return new DiscoveryHandler(discoveryController);
  }
}
