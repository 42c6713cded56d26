/*
 * Builds DefaultOfflineEventHandler objects from ten dependencies: a clock, the offline repository
 * and ID generator, a coroutine dispatcher, the active location config repository, a
 * PosInfoFactory, the offline forwarding manager and config helper, a flow of network status
 * values and a health logger for offline discrete events. The constructor and create only store
 * providers. get() reads all ten providers and passes the results to newInstance, which calls the
 * handler's constructor. The constructor, create, get and newInstance all take their values by
 * position, so their parameter order must stay the same.
 */
package com.stripe.offlinemode;

import com.stripe.jvmcore.device.ActiveLocationConfigRepository;
import com.stripe.jvmcore.logging.HealthLogger;
import com.stripe.jvmcore.terminal.api.PosInfoFactory;
import com.stripe.jvmcore.time.Clock;
import com.stripe.offlinemode.forwarding.OfflineForwardingManager;
import com.stripe.offlinemode.helpers.OfflineConfigHelper;
import com.stripe.offlinemode.storage.OfflineRepository;
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.offline.DiscreteScope;
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.offline.OfflineDomain;
import com.stripe.stripeterminal.external.models.NetworkStatus;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.flow.Flow;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class DefaultOfflineEventHandler_Factory implements Factory<DefaultOfflineEventHandler> {
  private final Provider<Clock> clockProvider;

  private final Provider<OfflineRepository> offlineRepositoryProvider;

  private final Provider<OfflineIdGenerator> offlineIdGeneratorProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  private final Provider<ActiveLocationConfigRepository> activeLocationConfigRepositoryProvider;

  private final Provider<PosInfoFactory> posInfoFactoryProvider;

  private final Provider<OfflineForwardingManager> offlineForwardingManagerProvider;

  private final Provider<OfflineConfigHelper> offlineConfigHelperProvider;

  /**
   * The provider returns the Flow object itself, not a NetworkStatus value; get() only passes the
   * flow on and does not collect from it.
   */
  private final Provider<Flow<NetworkStatus>> stripeNetworkStatusFlowProvider;

  /**
   * The four type arguments tie the logger to the offline domain and its discrete scope, each
   * paired with its builder. A provider of a HealthLogger with other type arguments will not
   * compile here.
   */
  private final Provider<HealthLogger<OfflineDomain, OfflineDomain.Builder, DiscreteScope, DiscreteScope.Builder>> offlineDiscreteLoggerProvider;

  /**
   * Stores the providers without calling them, so no dependency is built until get() runs.
   */
  public DefaultOfflineEventHandler_Factory(Provider<Clock> clockProvider,
      Provider<OfflineRepository> offlineRepositoryProvider,
      Provider<OfflineIdGenerator> offlineIdGeneratorProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<ActiveLocationConfigRepository> activeLocationConfigRepositoryProvider,
      Provider<PosInfoFactory> posInfoFactoryProvider,
      Provider<OfflineForwardingManager> offlineForwardingManagerProvider,
      Provider<OfflineConfigHelper> offlineConfigHelperProvider,
      Provider<Flow<NetworkStatus>> stripeNetworkStatusFlowProvider,
      Provider<HealthLogger<OfflineDomain, OfflineDomain.Builder, DiscreteScope, DiscreteScope.Builder>> offlineDiscreteLoggerProvider) {
    this.clockProvider = clockProvider;
    this.offlineRepositoryProvider = offlineRepositoryProvider;
    this.offlineIdGeneratorProvider = offlineIdGeneratorProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.activeLocationConfigRepositoryProvider = activeLocationConfigRepositoryProvider;
    this.posInfoFactoryProvider = posInfoFactoryProvider;
    this.offlineForwardingManagerProvider = offlineForwardingManagerProvider;
    this.offlineConfigHelperProvider = offlineConfigHelperProvider;
    this.stripeNetworkStatusFlowProvider = stripeNetworkStatusFlowProvider;
    this.offlineDiscreteLoggerProvider = offlineDiscreteLoggerProvider;
  }

  @Override
  public DefaultOfflineEventHandler get() {
    // Java evaluates these arguments left to right, so clockProvider is asked first and
    // offlineDiscreteLoggerProvider last. If a provider throws, the call stops before any later
    // provider is queried and before a handler exists.
    return newInstance(clockProvider.get(), offlineRepositoryProvider.get(), offlineIdGeneratorProvider.get(), dispatcherProvider.get(), activeLocationConfigRepositoryProvider.get(), posInfoFactoryProvider.get(), offlineForwardingManagerProvider.get(), offlineConfigHelperProvider.get(), stripeNetworkStatusFlowProvider.get(), offlineDiscreteLoggerProvider.get());
  }

  /**
   * Static way to build the factory. It takes the same ten providers in the same order as the
   * constructor and adds no checks of its own.
   */
  public static DefaultOfflineEventHandler_Factory create(Provider<Clock> clockProvider,
      Provider<OfflineRepository> offlineRepositoryProvider,
      Provider<OfflineIdGenerator> offlineIdGeneratorProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<ActiveLocationConfigRepository> activeLocationConfigRepositoryProvider,
      Provider<PosInfoFactory> posInfoFactoryProvider,
      Provider<OfflineForwardingManager> offlineForwardingManagerProvider,
      Provider<OfflineConfigHelper> offlineConfigHelperProvider,
      Provider<Flow<NetworkStatus>> stripeNetworkStatusFlowProvider,
      Provider<HealthLogger<OfflineDomain, OfflineDomain.Builder, DiscreteScope, DiscreteScope.Builder>> offlineDiscreteLoggerProvider) {
    return new DefaultOfflineEventHandler_Factory(clockProvider, offlineRepositoryProvider, offlineIdGeneratorProvider, dispatcherProvider, activeLocationConfigRepositoryProvider, posInfoFactoryProvider, offlineForwardingManagerProvider, offlineConfigHelperProvider, stripeNetworkStatusFlowProvider, offlineDiscreteLoggerProvider);
  }

  /**
   * Builds a handler straight from ready values, bypassing the providers, for callers that already
   * hold all ten dependencies; like get(), it creates a new handler each time.
   */
  public static DefaultOfflineEventHandler newInstance(Clock clock,
      OfflineRepository offlineRepository, OfflineIdGenerator offlineIdGenerator,
      CoroutineDispatcher dispatcher,
      ActiveLocationConfigRepository activeLocationConfigRepository,
      PosInfoFactory posInfoFactory, OfflineForwardingManager offlineForwardingManager,
      OfflineConfigHelper offlineConfigHelper,
      Flow<NetworkStatus> stripeNetworkStatusFlow,
      HealthLogger<OfflineDomain, OfflineDomain.Builder, DiscreteScope, DiscreteScope.Builder> offlineDiscreteLogger) {
    return new DefaultOfflineEventHandler(clock, offlineRepository, offlineIdGenerator, dispatcher, activeLocationConfigRepository, posInfoFactory, offlineForwardingManager, offlineConfigHelper, stripeNetworkStatusFlow, offlineDiscreteLogger);
  }
}
