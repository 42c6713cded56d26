/*
 * Supplies a BbposReaderController through Dagger's Factory interface by resolving five
 * dependencies in get() and passing them, together with two unresolved Providers, to the provides
 * method on BbposReaderModule.Companion. The kernel interface, clock, device controller wrapper,
 * connection controller and info controller are built at the moment get() runs. The
 * connected-reader and feature-flag Providers are handed over as they are, so the controller can
 * read their current values later. The constructor and create() only store references, and each
 * get() call invokes the companion method again without caching.
 */
package com.stripe.core.bbpos.hardware.dagger;

import com.stripe.core.bbpos.hardware.BbposReaderConnectionController;
import com.stripe.core.bbpos.hardware.BbposReaderController;
import com.stripe.core.bbpos.hardware.BbposReaderInfoController;
import com.stripe.core.bbpos.hardware.api.DeviceControllerWrapper;
import com.stripe.core.hardware.Reader;
import com.stripe.core.hardware.emv.CombinedKernelInterface;
import com.stripe.jvmcore.time.Clock;
import com.stripe.proto.model.config.ReaderFeatureFlags;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import dagger.internal.Preconditions;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class BbposReaderModule_Companion_ProvideBbposReaderController$hardware_releaseFactory implements Factory<BbposReaderController> {
  private final Provider<CombinedKernelInterface> kernelInterfaceProvider;

  private final Provider<Clock> clockProvider;

  private final Provider<DeviceControllerWrapper> deviceControllerProvider;

  private final Provider<BbposReaderConnectionController> bbposReaderConnectionControllerProvider;

  private final Provider<BbposReaderInfoController> bbposReaderInfoControllerProvider;

  /**
   * Not resolved in get(). The controller receives the Provider and can query the connected reader
   * whenever it needs it, which may differ from the reader present when the controller was built.
   */
  private final Provider<Reader> connectedReaderProvider;

  /**
   * Also kept as a Provider, so feature flags are read on demand by the controller instead of
   * being fixed at construction.
   */
  private final Provider<ReaderFeatureFlags> featureFlagsProvider;

  /**
   * Stores the seven Providers without calling any of them.
   */
  public BbposReaderModule_Companion_ProvideBbposReaderController$hardware_releaseFactory(
      Provider<CombinedKernelInterface> kernelInterfaceProvider, Provider<Clock> clockProvider,
      Provider<DeviceControllerWrapper> deviceControllerProvider,
      Provider<BbposReaderConnectionController> bbposReaderConnectionControllerProvider,
      Provider<BbposReaderInfoController> bbposReaderInfoControllerProvider,
      Provider<Reader> connectedReaderProvider,
      Provider<ReaderFeatureFlags> featureFlagsProvider) {
    this.kernelInterfaceProvider = kernelInterfaceProvider;
    this.clockProvider = clockProvider;
    this.deviceControllerProvider = deviceControllerProvider;
    this.bbposReaderConnectionControllerProvider = bbposReaderConnectionControllerProvider;
    this.bbposReaderInfoControllerProvider = bbposReaderInfoControllerProvider;
    this.connectedReaderProvider = connectedReaderProvider;
    this.featureFlagsProvider = featureFlagsProvider;
  }

  @Override
  public BbposReaderController get() {
    // Resolution order is kernel interface, clock, device controller, connection controller, then
    // info controller. An exception from any of these aborts get() before the companion method is
    // called.
    return provideBbposReaderController$hardware_release(kernelInterfaceProvider.get(), clockProvider.get(), deviceControllerProvider.get(), bbposReaderConnectionControllerProvider.get(), bbposReaderInfoControllerProvider.get(), connectedReaderProvider, featureFlagsProvider);
  }

  /**
   * Static equivalent of the constructor, with the Providers in the same order.
   */
  public static BbposReaderModule_Companion_ProvideBbposReaderController$hardware_releaseFactory create(
      Provider<CombinedKernelInterface> kernelInterfaceProvider, Provider<Clock> clockProvider,
      Provider<DeviceControllerWrapper> deviceControllerProvider,
      Provider<BbposReaderConnectionController> bbposReaderConnectionControllerProvider,
      Provider<BbposReaderInfoController> bbposReaderInfoControllerProvider,
      Provider<Reader> connectedReaderProvider,
      Provider<ReaderFeatureFlags> featureFlagsProvider) {
    return new BbposReaderModule_Companion_ProvideBbposReaderController$hardware_releaseFactory(kernelInterfaceProvider, clockProvider, deviceControllerProvider, bbposReaderConnectionControllerProvider, bbposReaderInfoControllerProvider, connectedReaderProvider, featureFlagsProvider);
  }

  /**
   * Calls through BbposReaderModule.Companion because the provides method lives on the module's
   * companion object. The result is checked with Preconditions.checkNotNullFromProvides and then
   * cast.
   */
  public static BbposReaderController provideBbposReaderController$hardware_release(
      CombinedKernelInterface kernelInterface, Clock clock,
      DeviceControllerWrapper deviceController,
      BbposReaderConnectionController bbposReaderConnectionController,
      BbposReaderInfoController bbposReaderInfoController, Provider<Reader> connectedReaderProvider,
      Provider<ReaderFeatureFlags> featureFlagsProvider) {
    // A null from the companion method makes checkNotNullFromProvides throw a NullPointerException
    // instead of returning null from get().
    return (BbposReaderController) Preconditions.checkNotNullFromProvides(BbposReaderModule.Companion.provideBbposReaderController$hardware_release(kernelInterface, clock, deviceController, bbposReaderConnectionController, bbposReaderInfoController, connectedReaderProvider, featureFlagsProvider));
  }
}
