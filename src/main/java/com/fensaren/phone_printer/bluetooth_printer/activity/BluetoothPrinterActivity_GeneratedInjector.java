/*
 * Entry point, installed in ActivityComponent, that lets the component inject the members of a
 * BluetoothPrinterActivity.
 */
package com.fensaren.phone_printer.bluetooth_printer.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = BluetoothPrinterActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface BluetoothPrinterActivity_GeneratedInjector {
  /**
   * Invoked once from injectActivity, with the activity passed through an unchecked cast.
   */
  void inject(BluetoothPrinterActivity unsafeCastedContext);
}
