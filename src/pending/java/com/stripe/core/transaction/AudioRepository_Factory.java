/*
 * Builds AudioRepository objects for Dagger from an injected CoroutineScope. get() asks the scope
 * provider for a scope and hands it to newInstance, which calls the constructor. create only wraps
 * a provider in a new factory. Nothing is cached, so each get() yields a new repository.
 */
package com.stripe.core.transaction;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AudioRepository_Factory implements Factory<AudioRepository> {
  private final Provider<CoroutineScope> appScopeProvider;

  public AudioRepository_Factory(Provider<CoroutineScope> appScopeProvider) {
    this.appScopeProvider = appScopeProvider;
  }

  @Override
  public AudioRepository get() {
    return newInstance(appScopeProvider.get());
  }

  public static AudioRepository_Factory create(Provider<CoroutineScope> appScopeProvider) {
    return new AudioRepository_Factory(appScopeProvider);
  }

  public static AudioRepository newInstance(CoroutineScope appScope) {
    return new AudioRepository(appScope);
  }
}
