/*
 * Builds the CrpcClient for Dagger from five dependencies: an OkHttpClient, a base URL provider, a
 * request context provider, a trace logging interceptor and a log writer. Each dependency arrives
 * as a provider, stored at construction or through create. get() resolves all five and passes them
 * in a fixed order to provideCrpcClient, which hands them to ArmadaModule.INSTANCE. No client is
 * cached here.
 */
package com.stripe.jvmcore.client.dagger;

import com.stripe.jvmcore.crpcclient.CrpcClient;
import com.stripe.jvmcore.crpcclient.CustomCrpcInterceptor;
import com.stripe.jvmcore.logwriter.LogWriter;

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
public final class ArmadaModule_ProvideCrpcClientFactory implements Factory<CrpcClient> {
  private final Provider<OkHttpClient> httpClientProvider;

  /**
   * ArmadaModule_ProvideServiceUrlProviderFactory is one source of this type, built from an
   * EnvironmentProvider.
   */
  private final Provider<CrpcClient.BaseUrlProvider> serviceUrlProvider;

  private final Provider<CrpcClient.CrpcRequestContextProvider> crpcRequestContextProvider;

  private final Provider<CustomCrpcInterceptor> traceLoggingInterceptorProvider;

  private final Provider<LogWriter> logWriterProvider;

  /**
   * Providers are only stored here and none is invoked until get(), so building the factory
   * triggers no dependency construction.
   */
  public ArmadaModule_ProvideCrpcClientFactory(Provider<OkHttpClient> httpClientProvider,
      Provider<CrpcClient.BaseUrlProvider> serviceUrlProvider,
      Provider<CrpcClient.CrpcRequestContextProvider> crpcRequestContextProvider,
      Provider<CustomCrpcInterceptor> traceLoggingInterceptorProvider,
      Provider<LogWriter> logWriterProvider) {
    this.httpClientProvider = httpClientProvider;
    this.serviceUrlProvider = serviceUrlProvider;
    this.crpcRequestContextProvider = crpcRequestContextProvider;
    this.traceLoggingInterceptorProvider = traceLoggingInterceptorProvider;
    this.logWriterProvider = logWriterProvider;
  }

  @Override
  public CrpcClient get() {
    // Resolves all five providers left to right on every call. If an earlier provider throws, the
    // later ones are never asked and no client is built.
    return provideCrpcClient(httpClientProvider.get(), serviceUrlProvider.get(), crpcRequestContextProvider.get(), traceLoggingInterceptorProvider.get(), logWriterProvider.get());
  }

  public static ArmadaModule_ProvideCrpcClientFactory create(
      Provider<OkHttpClient> httpClientProvider,
      Provider<CrpcClient.BaseUrlProvider> serviceUrlProvider,
      Provider<CrpcClient.CrpcRequestContextProvider> crpcRequestContextProvider,
      Provider<CustomCrpcInterceptor> traceLoggingInterceptorProvider,
      Provider<LogWriter> logWriterProvider) {
    return new ArmadaModule_ProvideCrpcClientFactory(httpClientProvider, serviceUrlProvider, crpcRequestContextProvider, traceLoggingInterceptorProvider, logWriterProvider);
  }

  public static CrpcClient provideCrpcClient(OkHttpClient httpClient,
      CrpcClient.BaseUrlProvider serviceUrl, CrpcClient.CrpcRequestContextProvider crpcRequestContext,
      CustomCrpcInterceptor traceLoggingInterceptor, LogWriter logWriter) {
    // Delegates to ArmadaModule.INSTANCE, and the result goes through Preconditions.checkNotNullFromProvides before it reaches
    // callers.
    return Preconditions.checkNotNullFromProvides(ArmadaModule.INSTANCE.provideCrpcClient(httpClient, serviceUrl, crpcRequestContext, traceLoggingInterceptor, logWriter));
  }
}
