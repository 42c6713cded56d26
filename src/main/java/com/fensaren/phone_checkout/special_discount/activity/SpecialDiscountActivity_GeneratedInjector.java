/*
 * Entry point installed in the activity component; Hilt_SpecialDiscountActivity.inject() casts the
 * component to this type and calls its single method to fill the activity's injected members.
 */
package com.fensaren.phone_checkout.special_discount.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = SpecialDiscountActivity.class)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface SpecialDiscountActivity_GeneratedInjector {
  void injectSpecialDiscountActivity(SpecialDiscountActivity specialDiscountActivity);
}
