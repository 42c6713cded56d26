package com.fensaren.phone_app;

import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Parent of the activity component. It exposes the activity builder entry point and the retained
 * lifecycle entry point, and outlives configuration changes.
 */
public abstract class MerchantApplication_HiltComponents$ActivityRetainedC implements ActivityRetainedComponent, 
    ActivityComponentManager.ActivityComponentBuilderEntryPoint, 
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, 
    GeneratedComponent {
  @Subcomponent.Builder
  public interface Builder extends ActivityRetainedComponentBuilder {
  }
}
