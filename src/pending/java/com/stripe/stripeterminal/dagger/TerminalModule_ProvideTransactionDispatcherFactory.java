/*
 * Supplies a CoroutineDispatcher by taking an ExecutorService from its provider and passing it to
 * TerminalModule.provideTransactionDispatcher, which must not return null. create() wires the
 * factory, get() resolves the executor and delegates, and the static method serves callers that
 * already have an executor.
 */
package com.stripe.stripeterminal.dagger;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Supplies CoroutineDispatcher through TerminalModule.provideTransactionDispatcher, built from an ExecutorService.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class TerminalModule_ProvideTransactionDispatcherFactory implements Factory<CoroutineDispatcher> {
  private final TerminalModule module;

  /**
   * Read only inside get(), so building the factory creates no executor.
   */
  private final Provider<ExecutorService> executorProvider;

  public TerminalModule_ProvideTransactionDispatcherFactory(TerminalModule module,
      Provider<ExecutorService> executorProvider) {
    this.module = module;
    this.executorProvider = executorProvider;
  }

  @Override
  public CoroutineDispatcher get() {
    // The executor is requested on every call. Whether repeated results share one executor depends
    // on how ExecutorService is bound.
    return provideTransactionDispatcher(module, executorProvider.get());
  }

  public static TerminalModule_ProvideTransactionDispatcherFactory create(TerminalModule module,
      Provider<ExecutorService> executorProvider) {
    return new TerminalModule_ProvideTransactionDispatcherFactory(module, executorProvider);
  }

  public static CoroutineDispatcher provideTransactionDispatcher(TerminalModule instance,
      ExecutorService executor) {
    // A null from the module makes checkNotNullFromProvides throw here, so the null never reaches
    // whoever asked for the dispatcher.
    return Preconditions.checkNotNullFromProvides(instance.provideTransactionDispatcher(executor));
  }
}
