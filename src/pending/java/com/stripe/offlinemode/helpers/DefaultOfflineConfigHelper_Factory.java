/*
 * Supplies DefaultOfflineConfigHelper objects for Dagger injection from five dependency providers.
 * The constructor only stores the providers. Each get() call then reads one value from every
 * provider and passes them to newInstance, so each call builds a new helper. create is the static
 * way to wire up the factory. newInstance builds a helper straight from dependencies that are
 * already resolved, and its argument order must match the helper constructor's parameter order.
 */
package com.stripe.offlinemode.helpers;

import com.stripe.core.transaction.SettingsRepository;
import com.stripe.jvmcore.device.ActiveLocationConfigRepository;
import com.stripe.offlinemode.storage.OfflineRepository;
import com.stripe.stripeterminal.internal.common.Adapter;
import com.stripe.stripeterminal.internal.common.callable.ProxyOfflineListener;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultOfflineConfigHelper_Factory implements Factory<DefaultOfflineConfigHelper> {
  /**
   * The providers are held unresolved, so no dependency is looked up until get() runs.
   */
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<OfflineRepository> offlineRepositoryProvider;

  private final Provider<ProxyOfflineListener> proxyOfflineListenerProvider;

  private final Provider<ActiveLocationConfigRepository> activeLocationConfigRepositoryProvider;

  private final Provider<Adapter> adapterProvider;

  public DefaultOfflineConfigHelper_Factory(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<OfflineRepository> offlineRepositoryProvider,
      Provider<ProxyOfflineListener> proxyOfflineListenerProvider,
      Provider<ActiveLocationConfigRepository> activeLocationConfigRepositoryProvider,
      Provider<Adapter> adapterProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.offlineRepositoryProvider = offlineRepositoryProvider;
    this.proxyOfflineListenerProvider = proxyOfflineListenerProvider;
    this.activeLocationConfigRepositoryProvider = activeLocationConfigRepositoryProvider;
    this.adapterProvider = adapterProvider;
  }

  @Override
  public DefaultOfflineConfigHelper get() {
    // Each provider is queried once per call, in constructor-parameter order. Whether repeated
    // calls share the same repositories, listener or adapter depends on how each provider is
    // scoped, not on this factory.
    return newInstance(settingsRepositoryProvider.get(), offlineRepositoryProvider.get(), proxyOfflineListenerProvider.get(), activeLocationConfigRepositoryProvider.get(), adapterProvider.get());
  }

  public static DefaultOfflineConfigHelper_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<OfflineRepository> offlineRepositoryProvider,
      Provider<ProxyOfflineListener> proxyOfflineListenerProvider,
      Provider<ActiveLocationConfigRepository> activeLocationConfigRepositoryProvider,
      Provider<Adapter> adapterProvider) {
    return new DefaultOfflineConfigHelper_Factory(settingsRepositoryProvider, offlineRepositoryProvider, proxyOfflineListenerProvider, activeLocationConfigRepositoryProvider, adapterProvider);
  }

  /**
   * Static, so code holding resolved dependencies can build a helper without providers. No null
   * check is made here, and the arguments go to the constructor unchanged.
   */
  public static DefaultOfflineConfigHelper newInstance(SettingsRepository settingsRepository,
      OfflineRepository offlineRepository, ProxyOfflineListener proxyOfflineListener,
      ActiveLocationConfigRepository activeLocationConfigRepository, Adapter adapter) {
    return new DefaultOfflineConfigHelper(settingsRepository, offlineRepository, proxyOfflineListener, activeLocationConfigRepository, adapter);
  }
}
