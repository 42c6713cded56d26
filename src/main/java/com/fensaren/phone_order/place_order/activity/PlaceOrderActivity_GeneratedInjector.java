/*
 * Entry point, installed in ActivityComponent, through which the component injects a
 * PlaceOrderActivity's members.
 */
package com.fensaren.phone_order.place_order.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = PlaceOrderActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface PlaceOrderActivity_GeneratedInjector {
  /**
   * Called once from injectActivity, with the activity passed through an unchecked cast.
   */
  void inject(PlaceOrderActivity unsafeCastedContext);
}
