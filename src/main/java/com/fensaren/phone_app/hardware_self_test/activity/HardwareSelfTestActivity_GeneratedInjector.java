/*
 * Declares a Hilt entry point in the activity component through which a HardwareSelfTestActivity
 * receives its injected dependencies.
 */
package com.fensaren.phone_app.hardware_self_test.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * HardwareSelfTestActivity injector entry point.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(
    topLevelClass = HardwareSelfTestActivity.class
)
@GeneratedEntryPoint
public interface HardwareSelfTestActivity_GeneratedInjector {
  /**
   * The activity component implements this method and fills the given activity's injected members
   * when it is called.
   */
  void injectHardwareSelfTestActivity(HardwareSelfTestActivity hardwareSelfTestActivity);
}
