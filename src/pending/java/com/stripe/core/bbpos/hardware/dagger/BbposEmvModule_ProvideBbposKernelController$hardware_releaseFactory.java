/*
 * Builds a BbposKernelController for the graph by handing the EMV module's singleton a deferred
 * DeviceControllerWrapper rather than a ready instance. Both the instance get() path and the
 * static provide method end in a not-null check, so a null from the module throws instead of
 * entering the graph.
 */
package com.stripe.core.bbpos.hardware.dagger;

import com.stripe.core.bbpos.hardware.api.DeviceControllerWrapper;
import com.stripe.core.bbpos.hardware.emv.BbposKernelController;

import dagger.Lazy;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class BbposEmvModule_ProvideBbposKernelController$hardware_releaseFactory implements Factory<BbposKernelController> {
  /**
   * Never resolved directly in this class; it is only wrapped, so the wrapping step does not
   * itself build a device controller.
   */
  private final Provider<DeviceControllerWrapper> deviceControllerProvider;

  public BbposEmvModule_ProvideBbposKernelController$hardware_releaseFactory(
      Provider<DeviceControllerWrapper> deviceControllerProvider) {
    this.deviceControllerProvider = deviceControllerProvider;
  }

  @Override
  public BbposKernelController get() {
    // Wrap the provider in a lazy handle so the controller is created on first use
    return provideBbposKernelController$hardware_release(DoubleCheck.lazy(deviceControllerProvider));
  }

  public static BbposEmvModule_ProvideBbposKernelController$hardware_releaseFactory create(
      Provider<DeviceControllerWrapper> deviceControllerProvider) {
    return new BbposEmvModule_ProvideBbposKernelController$hardware_releaseFactory(deviceControllerProvider);
  }

  /**
   * Takes a Lazy so that a caller outside the graph can supply its own deferred handle to the
   * wrapper.
   */
  public static BbposKernelController provideBbposKernelController$hardware_release(
      Lazy<DeviceControllerWrapper> deviceController) {
    return (BbposKernelController) Preconditions.checkNotNullFromProvides(BbposEmvModule.INSTANCE.provideBbposKernelController$hardware_release(deviceController));
  }
}
