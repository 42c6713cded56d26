/*
 * Declares a Hilt entry point in the activity component through which a CheckoutHistoryActivity
 * receives its injected dependencies.
 */
package com.fensaren.phone_checkout.checkout_history.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * CheckoutHistoryActivity injector entry point.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(
    topLevelClass = CheckoutHistoryActivity.class
)
@GeneratedEntryPoint
public interface CheckoutHistoryActivity_GeneratedInjector {
  /**
   * The activity component implements this method and fills the given activity's injected members.
   */
  void injectCheckoutHistoryActivity(CheckoutHistoryActivity checkoutHistoryActivity);
}
