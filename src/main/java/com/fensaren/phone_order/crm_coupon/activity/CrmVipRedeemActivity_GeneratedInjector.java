/*
 * Lets Hilt_CrmVipRedeemActivity inject CrmVipRedeemActivity: the activity component implements
 * this interface, and inject() casts to it and passes the activity.
 */
package com.fensaren.phone_order.crm_coupon.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = CrmVipRedeemActivity.class)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface CrmVipRedeemActivity_GeneratedInjector {
  void injectCrmVipRedeemActivity(CrmVipRedeemActivity crmVipRedeemActivity);
}
