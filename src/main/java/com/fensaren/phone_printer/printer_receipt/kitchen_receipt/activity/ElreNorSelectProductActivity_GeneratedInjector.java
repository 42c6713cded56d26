/*
 * Entry point, installed in ActivityComponent, that lets the activity component inject an
 * ElreNorSelectProductActivity's members.
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = ElreNorSelectProductActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface ElreNorSelectProductActivity_GeneratedInjector {
  /**
   * Called a single time from injectActivity, with the activity passed through an unchecked cast.
   */
  void inject(ElreNorSelectProductActivity unsafeCastedContext);
}
