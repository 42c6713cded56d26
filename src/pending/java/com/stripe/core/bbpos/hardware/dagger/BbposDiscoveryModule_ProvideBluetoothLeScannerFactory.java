/*
 * Supplies a nullable BluetoothLeScanner to the dependency graph by pulling a BluetoothAdapter
 * from its provider and handing it to the discovery module's singleton.
 */
package com.stripe.core.bbpos.hardware.dagger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import org.jetbrains.annotations.Nullable;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class BbposDiscoveryModule_ProvideBluetoothLeScannerFactory implements Factory<BluetoothLeScanner> {
  /**
   * Resolved again on every get() call, because this factory keeps no adapter or scanner instance
   * of its own.
   */
  private final Provider<BluetoothAdapter> adapterProvider;

  public BbposDiscoveryModule_ProvideBluetoothLeScannerFactory(
      Provider<BluetoothAdapter> adapterProvider) {
    this.adapterProvider = adapterProvider;
  }

  @Override
  @Nullable
  public BluetoothLeScanner get() {
    return provideBluetoothLeScanner(adapterProvider.get());
  }

  public static BbposDiscoveryModule_ProvideBluetoothLeScannerFactory create(
      Provider<BluetoothAdapter> adapterProvider) {
    return new BbposDiscoveryModule_ProvideBluetoothLeScannerFactory(adapterProvider);
  }

  /**
   * No not-null check wraps this call, unlike the other provide methods here, so a null from the
   * module reaches the caller as is.
   */
  @Nullable
  public static BluetoothLeScanner provideBluetoothLeScanner(BluetoothAdapter adapter) {
    return BbposDiscoveryModule.INSTANCE.provideBluetoothLeScanner(adapter);
  }
}
