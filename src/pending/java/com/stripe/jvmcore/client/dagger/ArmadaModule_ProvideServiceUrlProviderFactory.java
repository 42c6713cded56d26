/*
 * Turns an EnvironmentProvider into the CrpcClient.BaseUrlProvider type that the CrpcClient
 * factory in this package takes as its service URL input. get() resolves the environment provider
 * and passes it to the static provideServiceUrlProvider, which delegates to ArmadaModule.INSTANCE.
 * The factory itself holds only the provider reference and caches nothing.
 */
package com.stripe.jvmcore.client.dagger;

import com.stripe.jvmcore.crpcclient.CrpcClient;
import com.stripe.jvmcore.environment.EnvironmentProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import dagger.internal.Preconditions;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ArmadaModule_ProvideServiceUrlProviderFactory implements Factory<CrpcClient.BaseUrlProvider> {
  /**
   * This is a Dagger Provider wrapping an EnvironmentProvider, so get() on it yields the
   * EnvironmentProvider object itself, not an environment value.
   */
  private final Provider<EnvironmentProvider> environmentProvider;

  public ArmadaModule_ProvideServiceUrlProviderFactory(
      Provider<EnvironmentProvider> environmentProvider) {
    this.environmentProvider = environmentProvider;
  }

  @Override
  public CrpcClient.BaseUrlProvider get() {
    return provideServiceUrlProvider(environmentProvider.get());
  }

  public static ArmadaModule_ProvideServiceUrlProviderFactory create(
      Provider<EnvironmentProvider> environmentProvider) {
    return new ArmadaModule_ProvideServiceUrlProviderFactory(environmentProvider);
  }

  public static CrpcClient.BaseUrlProvider provideServiceUrlProvider(
      EnvironmentProvider environmentProvider) {
    // The module's output goes through Preconditions.checkNotNullFromProvides before it is returned.
    return Preconditions.checkNotNullFromProvides(ArmadaModule.INSTANCE.provideServiceUrlProvider(environmentProvider));
  }
}
