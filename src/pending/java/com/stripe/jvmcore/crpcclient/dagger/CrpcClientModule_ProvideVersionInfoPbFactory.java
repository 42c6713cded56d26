/*
 * Supplies the VersionInfoPb message by combining a client type and a version name string through
 * CrpcClientModule.INSTANCE. get() resolves both providers, client type first and then the name,
 * and passes them to the static provideVersionInfoPb. The constructor and create only store the
 * providers, and nothing is cached between calls.
 */
package com.stripe.jvmcore.crpcclient.dagger;

import com.stripe.proto.model.common.VersionInfoPb;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import dagger.internal.Preconditions;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class CrpcClientModule_ProvideVersionInfoPbFactory implements Factory<VersionInfoPb> {
  private final Provider<VersionInfoPb.ClientType> clientTypeProvider;

  /**
   * Supplies the version name text that provideVersionInfoPb pairs with the client type.
   */
  private final Provider<String> versionNameProvider;

  public CrpcClientModule_ProvideVersionInfoPbFactory(
      Provider<VersionInfoPb.ClientType> clientTypeProvider,
      Provider<String> versionNameProvider) {
    this.clientTypeProvider = clientTypeProvider;
    this.versionNameProvider = versionNameProvider;
  }

  @Override
  public VersionInfoPb get() {
    return provideVersionInfoPb(clientTypeProvider.get(), versionNameProvider.get());
  }

  public static CrpcClientModule_ProvideVersionInfoPbFactory create(
      Provider<VersionInfoPb.ClientType> clientTypeProvider,
      Provider<String> versionNameProvider) {
    return new CrpcClientModule_ProvideVersionInfoPbFactory(clientTypeProvider, versionNameProvider);
  }

  public static VersionInfoPb provideVersionInfoPb(VersionInfoPb.ClientType clientType,
      String versionName) {
    // Delegates to the CrpcClientModule singleton, and the result goes through Preconditions.checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(CrpcClientModule.INSTANCE.provideVersionInfoPb(clientType, versionName));
  }
}
