/*
 * Builds SimulatedUsbAdapter instances for Dagger's dependency graph. It holds one javax.inject
 * Provider per adapter dependency, and each get() call asks all eight providers for a value and
 * hands the results to newInstance, which calls the adapter's constructor. The static create
 * method is an alternative to calling this factory's constructor, while newInstance builds an
 * adapter from dependencies a caller already holds, with no providers involved. The only state is
 * the final provider fields, set once in the constructor.
 */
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
 * Implements Dagger's Factory contract, so the graph calls get() whenever a
 * SimulatedBluetoothAdapter is required; the scope and qualifier metadata annotations are given no
 * values.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SimulatedBluetoothAdapter_Factory implements Factory<SimulatedBluetoothAdapter> {
  /**
   * Each provider is stored unresolved, so no dependency is looked up until get() runs.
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
   * Stores the eight providers as given, with no null checks; a null provider only fails later,
   * with a NullPointerException inside get().
   */
  public SimulatedBluetoothAdapter_Factory(Provider<Clock> clockProvider,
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
   * Resolves the providers in the order of the newInstance parameters, from the clock to the
   * reader-info factory, and builds a new adapter on every call. If any provider throws, the
   * exception propagates and no adapter is made.
   */
  @Override
  public SimulatedBluetoothAdapter get() {
    return newInstance(clockProvider.get(), transactionRepositoryProvider.get(), dispatcherProvider.get(), simulatorConfigurationRepositoryProvider.get(), statusManagerProvider.get(), apiClientProvider.get(), applicationInformationProvider.get(), bbposReaderInfoFactoryProvider.get());
  }

  /**
   * Static counterpart of the constructor, taking the same eight providers in the same order.
   */
  public static SimulatedBluetoothAdapter_Factory create(Provider<Clock> clockProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<SimulatorConfigurationRepository> simulatorConfigurationRepositoryProvider,
      Provider<TerminalStatusManager> statusManagerProvider, Provider<ApiClient> apiClientProvider,
      Provider<ApplicationInformation> applicationInformationProvider,
      Provider<BbposReaderInfoFactory> bbposReaderInfoFactoryProvider) {
    return new SimulatedBluetoothAdapter_Factory(clockProvider, transactionRepositoryProvider, dispatcherProvider, simulatorConfigurationRepositoryProvider, statusManagerProvider, apiClientProvider, applicationInformationProvider, bbposReaderInfoFactoryProvider);
  }

  /**
   * Builds an adapter directly from resolved dependencies. Both get() and any outside caller
   * holding the values go through this one construction path, so a change to the adapter's
   * constructor is reflected here.
   */
  public static SimulatedBluetoothAdapter newInstance(Clock clock,
      TransactionRepository transactionRepository, CoroutineDispatcher dispatcher,
      SimulatorConfigurationRepository simulatorConfigurationRepository,
      TerminalStatusManager statusManager, ApiClient apiClient,
      ApplicationInformation applicationInformation, BbposReaderInfoFactory bbposReaderInfoFactory) {
    return new SimulatedBluetoothAdapter(clock, transactionRepository, dispatcher, simulatorConfigurationRepository, statusManager, apiClient, applicationInformation, bbposReaderInfoFactory);
  }
}
