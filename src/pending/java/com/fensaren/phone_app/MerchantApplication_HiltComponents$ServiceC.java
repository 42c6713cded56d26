package com.fensaren.phone_app;

import dagger.Subcomponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Implementing FireMessageService's injector lets Hilt_FireMessageService cast
 * generatedComponent() to it.
 */
public abstract class MerchantApplication_HiltComponents$ServiceC implements FireMessageService_GeneratedInjector, 
    ServiceComponent, 
    GeneratedComponent {
  @Subcomponent.Builder
  public interface Builder extends ServiceComponentBuilder {
  }
}
