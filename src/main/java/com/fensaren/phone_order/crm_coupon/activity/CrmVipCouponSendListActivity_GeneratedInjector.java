/*
 * Activity-component entry point for CrmVipCouponSendListActivity;
 * Hilt_CrmVipCouponSendListActivity casts its component to this interface and calls the method
 * with itself to perform injection.
 */
package com.fensaren.phone_order.crm_coupon.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = CrmVipCouponSendListActivity.class)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface CrmVipCouponSendListActivity_GeneratedInjector {
  void injectCrmVipCouponSendListActivity(CrmVipCouponSendListActivity crmVipCouponSendListActivity);
}
