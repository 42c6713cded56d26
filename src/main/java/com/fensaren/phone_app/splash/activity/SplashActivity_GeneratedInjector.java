/*
 * Declares a Hilt entry point in the activity component through which a SplashActivity receives
 * its injected dependencies.
 */
package com.fensaren.phone_app.splash.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * SplashActivity injector entry point.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(
    topLevelClass = SplashActivity.class
)
@GeneratedEntryPoint
public interface SplashActivity_GeneratedInjector {
  /**
   * The activity component implements this and fills the given activity's injected members.
   */
  void injectSplashActivity(SplashActivity splashActivity);
}
