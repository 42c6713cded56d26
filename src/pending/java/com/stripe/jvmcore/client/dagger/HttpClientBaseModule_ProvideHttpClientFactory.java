/*
 * Builds an OkHttpClient from a set of OkHttp interceptors by calling provideHttpClient on an
 * HttpClientBaseModule instance. Unlike the ArmadaModule factories, the module is an object passed
 * in, not a shared INSTANCE. The factory keeps that one module for all calls but fetches the
 * interceptor set anew on each get().
 */
package com.stripe.jvmcore.client.dagger;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.Set;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class HttpClientBaseModule_ProvideHttpClientFactory implements Factory<OkHttpClient> {
  private final HttpClientBaseModule module;

  private final Provider<Set<Interceptor>> interceptorsProvider;

  public HttpClientBaseModule_ProvideHttpClientFactory(HttpClientBaseModule module,
      Provider<Set<Interceptor>> interceptorsProvider) {
    this.module = module;
    this.interceptorsProvider = interceptorsProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideHttpClient(module, interceptorsProvider.get());
  }

  public static HttpClientBaseModule_ProvideHttpClientFactory create(HttpClientBaseModule module,
      Provider<Set<Interceptor>> interceptorsProvider) {
    return new HttpClientBaseModule_ProvideHttpClientFactory(module, interceptorsProvider);
  }

  /**
   * Static so the component can call it with its own module object. The call is made on the
   * instance parameter, so a null module fails before any client is built.
   */
  public static OkHttpClient provideHttpClient(HttpClientBaseModule instance,
      Set<Interceptor> interceptors) {
    // The module's result goes through Preconditions.checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(instance.provideHttpClient(interceptors));
  }
}
