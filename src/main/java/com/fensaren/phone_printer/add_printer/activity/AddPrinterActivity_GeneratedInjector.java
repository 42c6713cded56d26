/*
 * Entry point, installed in ActivityComponent, through which the component injects an
 * AddPrinterActivity's members.
 */
package com.fensaren.phone_printer.add_printer.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = AddPrinterActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface AddPrinterActivity_GeneratedInjector {
  /**
   * Called once from injectActivity, with the activity passed through an unchecked cast.
   */
  void inject(AddPrinterActivity unsafeCastedContext);
}
