package com.stripe.stripeterminal.internal.common.adapter;

import com.stripe.core.bbpos.hardware.BbposReaderInfoFactory;
import com.stripe.core.transaction.TransactionRepository;
import com.stripe.jvmcore.terminal.appinfo.ApplicationInformation;
import com.stripe.jvmcore.time.Clock;
import com.stripe.stripeterminal.internal.common.TerminalStatusManager;
import com.stripe.stripeterminal.internal.common.api.ApiClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Implements Dagger's Factory contract, so the graph calls get() each time it needs a
 * SimulatedUsbAdapter; the scope and qualifier metadata annotations are given no values.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SimulatedUsbAdapter_Factory implements Factory<SimulatedUsbAdapter> {
  /**
   * Providers are kept unresolved, so no dependency is looked up until get() is called.
   */
  private final Provider<Clock> clockProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  private final Provider<SimulatorConfigurationRepository> simulatorConfigurationRepositoryProvider;

  private final Provider<TerminalStatusManager> statusManagerProvider;

  private final Provider<ApiClient> apiClientProvider;

  private final Provider<ApplicationInformation> applicationInformationProvider;

  private final Provider<BbposReaderInfoFactory> bbposReaderInfoFactoryProvider;

  /**
   * Keeps the eight providers as passed, with no null checks; a null provider only fails later,
   * with a NullPointerException when get() calls it.
   */
  public SimulatedUsbAdapter_Factory(Provider<Clock> clockProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<SimulatorConfigurationRepository> simulatorConfigurationRepositoryProvider,
      Provider<TerminalStatusManager> statusManagerProvider, Provider<ApiClient> apiClientProvider,
      Provider<ApplicationInformation> applicationInformationProvider,
      Provider<BbposReaderInfoFactory> bbposReaderInfoFactoryProvider) {
    this.clockProvider = clockProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.simulatorConfigurationRepositoryProvider = simulatorConfigurationRepositoryProvider;
    this.statusManagerProvider = statusManagerProvider;
    this.apiClientProvider = apiClientProvider;
    this.applicationInformationProvider = applicationInformationProvider;
    this.bbposReaderInfoFactoryProvider = bbposReaderInfoFactoryProvider;
  }

  /**
   * Calls the providers in the same order as the newInstance parameters, from the clock to the
   * reader-info factory, then builds a fresh adapter; repeated calls yield separate adapters. If
   * any provider throws, the exception propagates and no adapter is created.
   */
  @Override
  public SimulatedUsbAdapter get() {
    return newInstance(clockProvider.get(), transactionRepositoryProvider.get(), dispatcherProvider.get(), simulatorConfigurationRepositoryProvider.get(), statusManagerProvider.get(), apiClientProvider.get(), applicationInformationProvider.get(), bbposReaderInfoFactoryProvider.get());
  }

  /**
   * Static alternative to the constructor that accepts the same eight providers in the same order.
   */
  public static SimulatedUsbAdapter_Factory create(Provider<Clock> clockProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<SimulatorConfigurationRepository> simulatorConfigurationRepositoryProvider,
      Provider<TerminalStatusManager> statusManagerProvider, Provider<ApiClient> apiClientProvider,
      Provider<ApplicationInformation> applicationInformationProvider,
      Provider<BbposReaderInfoFactory> bbposReaderInfoFactoryProvider) {
    return new SimulatedUsbAdapter_Factory(clockProvider, transactionRepositoryProvider, dispatcherProvider, simulatorConfigurationRepositoryProvider, statusManagerProvider, apiClientProvider, applicationInformationProvider, bbposReaderInfoFactoryProvider);
  }

  /**
   * Constructs the adapter from already-resolved values. Both get() and outside callers use this
   * single construction path, so a change to the adapter's constructor is reflected here.
   */
  public static SimulatedUsbAdapter newInstance(Clock clock,
      TransactionRepository transactionRepository, CoroutineDispatcher dispatcher,
      SimulatorConfigurationRepository simulatorConfigurationRepository,
      TerminalStatusManager statusManager, ApiClient apiClient,
      ApplicationInformation applicationInformation, BbposReaderInfoFactory bbposReaderInfoFactory) {
    return new SimulatedUsbAdapter(clock, transactionRepository, dispatcher, simulatorConfigurationRepository, statusManager, apiClient, applicationInformation, bbposReaderInfoFactory);
  }
}
