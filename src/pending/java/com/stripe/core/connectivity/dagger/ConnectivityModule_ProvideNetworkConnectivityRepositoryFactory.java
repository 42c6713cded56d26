/*
 * Supplies an ArmadaNetworkConnectivityRepository to the Dagger graph by handing a
 * ConnectivityRepository and an OkHttpClient to
 * ConnectivityModule.provideNetworkConnectivityRepository. The result is the concrete Armada type,
 * while one of its inputs is the ConnectivityRepository type. This binding therefore depends on
 * whichever binding supplies that interface.
 */
package com.stripe.core.connectivity.dagger;

import com.stripe.core.connectivity.ArmadaNetworkConnectivityRepository;
import com.stripe.core.connectivity.ConnectivityRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ConnectivityModule_ProvideNetworkConnectivityRepositoryFactory implements Factory<ArmadaNetworkConnectivityRepository> {
  private final Provider<ConnectivityRepository> connectivityRepositoryProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public ConnectivityModule_ProvideNetworkConnectivityRepositoryFactory(
      Provider<ConnectivityRepository> connectivityRepositoryProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.connectivityRepositoryProvider = connectivityRepositoryProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public ArmadaNetworkConnectivityRepository get() {
    // Both providers are asked for a value on each call, the repository before the client, and
    // nothing is cached here.
    return provideNetworkConnectivityRepository(connectivityRepositoryProvider.get(), okHttpClientProvider.get());
  }

  public static ConnectivityModule_ProvideNetworkConnectivityRepositoryFactory create(
      Provider<ConnectivityRepository> connectivityRepositoryProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new ConnectivityModule_ProvideNetworkConnectivityRepositoryFactory(connectivityRepositoryProvider, okHttpClientProvider);
  }

  public static ArmadaNetworkConnectivityRepository provideNetworkConnectivityRepository(
      ConnectivityRepository connectivityRepository, OkHttpClient okHttpClient) {
    // A null return from the module method becomes a NullPointerException here, so get never hands
    // null to the code being injected.
    return Preconditions.checkNotNullFromProvides(ConnectivityModule.INSTANCE.provideNetworkConnectivityRepository(connectivityRepository, okHttpClient));
  }
}
