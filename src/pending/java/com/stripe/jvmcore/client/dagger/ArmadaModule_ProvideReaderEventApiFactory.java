/*
 * Supplies a ReaderEventApi by taking a CrpcClient from its provider and handing it to
 * ArmadaModule.INSTANCE.provideReaderEventApi. The static methods let callers build the factory
 * from a provider, or get an API directly from a client they already hold. Each get() makes a
 * fresh module call, with nothing cached.
 */
package com.stripe.jvmcore.client.dagger;

import com.stripe.jvmcore.crpcclient.CrpcClient;
import com.stripe.proto.event_channel.pub.api.ReaderEventApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import dagger.internal.Preconditions;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ArmadaModule_ProvideReaderEventApiFactory implements Factory<ReaderEventApi> {
  private final Provider<CrpcClient> crpcClientProvider;

  public ArmadaModule_ProvideReaderEventApiFactory(Provider<CrpcClient> crpcClientProvider) {
    this.crpcClientProvider = crpcClientProvider;
  }

  @Override
  public ReaderEventApi get() {
    // A client is fetched per call, not at construction.
    return provideReaderEventApi(crpcClientProvider.get());
  }

  public static ArmadaModule_ProvideReaderEventApiFactory create(
      Provider<CrpcClient> crpcClientProvider) {
    return new ArmadaModule_ProvideReaderEventApiFactory(crpcClientProvider);
  }

  public static ReaderEventApi provideReaderEventApi(CrpcClient crpcClient) {
    // The module method's result goes through Preconditions.checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(ArmadaModule.INSTANCE.provideReaderEventApi(crpcClient));
  }
}
