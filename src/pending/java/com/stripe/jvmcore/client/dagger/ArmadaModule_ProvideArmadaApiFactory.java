/*
 * Supplies an ArmadaApi built from a CrpcClient by delegating to the shared ArmadaModule.INSTANCE.
 * get() fetches a client from the stored provider and passes it to the static provideArmadaApi,
 * which callers that already hold a client can also use directly. The factory keeps no instance,
 * so every get() calls the module again.
 */
package com.stripe.jvmcore.client.dagger;

import com.stripe.jvmcore.crpcclient.CrpcClient;
import com.stripe.proto.api.armada.ArmadaApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import dagger.internal.Preconditions;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ArmadaModule_ProvideArmadaApiFactory implements Factory<ArmadaApi> {
  private final Provider<CrpcClient> crpcClientProvider;

  public ArmadaModule_ProvideArmadaApiFactory(Provider<CrpcClient> crpcClientProvider) {
    this.crpcClientProvider = crpcClientProvider;
  }

  @Override
  public ArmadaApi get() {
    return provideArmadaApi(crpcClientProvider.get());
  }

  public static ArmadaModule_ProvideArmadaApiFactory create(
      Provider<CrpcClient> crpcClientProvider) {
    return new ArmadaModule_ProvideArmadaApiFactory(crpcClientProvider);
  }

  public static ArmadaApi provideArmadaApi(CrpcClient crpcClient) {
    // The module's result goes through Preconditions.checkNotNullFromProvides before it is returned.
    return Preconditions.checkNotNullFromProvides(ArmadaModule.INSTANCE.provideArmadaApi(crpcClient));
  }
}
