package com.fensaren.phone_app;

import dagger.Subcomponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Exposes the factories entry point that HiltViewModelFactory uses to build view models.
 */
public abstract class MerchantApplication_HiltComponents$ViewModelC implements ViewModelComponent, 
    HiltViewModelFactory.ViewModelFactoriesEntryPoint, 
    GeneratedComponent {
  @Subcomponent.Builder
  public interface Builder extends ViewModelComponentBuilder {
  }
}
