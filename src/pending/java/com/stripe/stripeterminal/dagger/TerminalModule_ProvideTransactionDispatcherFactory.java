package com.stripe.stripeterminal.dagger;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

import checks.NullChecks;

import kotlinx.coroutines.d_2;

/**
 * Supplies d_2 through TerminalModule.provideTransactionDispatcher, built from an ExecutorService.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class TerminalModule_ProvideTransactionDispatcherFactory implements Factory<d_2> {
  private final TerminalModule module;

  private final Provider<ExecutorService> executorProvider;

  public TerminalModule_ProvideTransactionDispatcherFactory(TerminalModule module,
      Provider<ExecutorService> executorProvider) {
    this.module = module;
    this.executorProvider = executorProvider;
  }

  @Override
  public d_2 get() {
    // The executor is requested on every call. Whether repeated results share one executor depends
    // on how ExecutorService is bound.
    return provideTransactionDispatcher(module, executorProvider.get());
  }

  public static TerminalModule_ProvideTransactionDispatcherFactory create(TerminalModule module,
      Provider<ExecutorService> executorProvider) {
    return new TerminalModule_ProvideTransactionDispatcherFactory(module, executorProvider);
  }

  public static d_2 provideTransactionDispatcher(TerminalModule instance,
      ExecutorService executor) {
    return NullChecks.checkNotNullFromProvides(instance.provideTransactionDispatcher(executor));
  }
}
