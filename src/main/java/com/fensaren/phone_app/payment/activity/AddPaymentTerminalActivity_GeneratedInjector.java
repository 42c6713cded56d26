/*
 * Declares a Hilt entry point in the activity component through which an
 * AddPaymentTerminalActivity receives its injected dependencies.
 */
package com.fensaren.phone_app.payment.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * AddPaymentTerminalActivity injector entry point.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(
    topLevelClass = AddPaymentTerminalActivity.class
)
@GeneratedEntryPoint
public interface AddPaymentTerminalActivity_GeneratedInjector {
  /**
   * The activity component implements this method and fills the given activity's injected members
   * when it is called.
   */
  void injectAddPaymentTerminalActivity(AddPaymentTerminalActivity addPaymentTerminalActivity);
}
