/*
 * Injection entry point for SplitOrderActivity, installed in the activity component so
 * Hilt_SplitOrderActivity can cast that component to it and inject itself.
 */
package com.fensaren.phone_checkout.split_order.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = SplitOrderActivity.class)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface SplitOrderActivity_GeneratedInjector {
  void injectSplitOrderActivity(SplitOrderActivity splitOrderActivity);
}
