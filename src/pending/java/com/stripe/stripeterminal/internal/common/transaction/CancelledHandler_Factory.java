/*
 * Builds CancelledHandler objects for Dagger from three providers: a discovery controller, a
 * reader controller and an update installer. The providers are stored when the factory is
 * constructed. Each get call asks every provider for a value and passes the three results to
 * newInstance. A fresh handler is therefore made per call, and it receives whatever instances the
 * providers return at that moment.
 */
package com.stripe.stripeterminal.internal.common.transaction;

import com.stripe.core.hardware.DiscoveryController;
import com.stripe.core.hardware.ReaderController;
import com.stripe.core.readerupdate.UpdateInstaller;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class CancelledHandler_Factory implements Factory<CancelledHandler> {
  private final Provider<DiscoveryController> discoveryControllerProvider;

  private final Provider<ReaderController> readerControllerProvider;

  private final Provider<UpdateInstaller> updateInstallerProvider;

  public CancelledHandler_Factory(Provider<DiscoveryController> discoveryControllerProvider,
      Provider<ReaderController> readerControllerProvider,
      Provider<UpdateInstaller> updateInstallerProvider) {
    this.discoveryControllerProvider = discoveryControllerProvider;
    this.readerControllerProvider = readerControllerProvider;
    this.updateInstallerProvider = updateInstallerProvider;
  }

  @Override
  public CancelledHandler get() {
    // The providers are resolved in the order the CancelledHandler constructor expects: discovery
    // controller, reader controller, update installer.
    return newInstance(discoveryControllerProvider.get(), readerControllerProvider.get(), updateInstallerProvider.get());
  }

  public static CancelledHandler_Factory create(Provider<DiscoveryController> discoveryControllerProvider,
      Provider<ReaderController> readerControllerProvider,
      Provider<UpdateInstaller> updateInstallerProvider) {
    return new CancelledHandler_Factory(discoveryControllerProvider, readerControllerProvider, updateInstallerProvider);
  }

  /**
   * Static entry point that skips providers entirely; callers pass the three dependencies
   * directly.
   */
  public static CancelledHandler newInstance(DiscoveryController discoveryController,
      ReaderController readerController, UpdateInstaller updateInstaller) {
    return new CancelledHandler(discoveryController, readerController, updateInstaller);
  }
}
