/*
 * Declares a Hilt entry point in the activity component through which a CheckoutActivity receives
 * its injected dependencies.
 */
package com.fensaren.phone_checkout.checkout.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * CheckoutActivity injector entry point.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(
    topLevelClass = CheckoutActivity.class
)
@GeneratedEntryPoint
public interface CheckoutActivity_GeneratedInjector {
  /**
   * The activity component implements this and fills the given activity's injected members.
   */
  void injectCheckoutActivity(CheckoutActivity checkoutActivity);
}
