/*
 * Puts a ConnectivityLogger into the Dagger graph by delegating to the provideConnectivityLogger
 * method of the ConnectivityModule object. Four providers hold the logger's inputs: a connectivity
 * repository, the Wi-Fi configuration store, a structured event logger and an app-wide coroutine
 * scope. The get method pulls a value from each provider and hands them to the static
 * provideConnectivityLogger, which forwards them to the module and rejects a null result.
 */
package com.stripe.core.connectivity.dagger;

import com.stripe.core.connectivity.ConnectivityLogger;
import com.stripe.core.connectivity.ConnectivityRepository;
import com.stripe.core.connectivity.WifiConfigurationStore;
import com.stripe.jvmcore.logging.StructuredEventLogger;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineScope;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ConnectivityModule_ProvideConnectivityLoggerFactory implements Factory<ConnectivityLogger> {
  private final Provider<ConnectivityRepository> connectivityRepositoryProvider;

  // The field is named for the Wi-Fi connect configuration, but its type is the same
  // WifiConfigurationStore that WifiConfigurationStore_Factory builds.
  private final Provider<WifiConfigurationStore> wifiConnectConfigurationStoreProvider;

  private final Provider<StructuredEventLogger> structuredEventLoggerProvider;

  private final Provider<CoroutineScope> appScopeProvider;

  public ConnectivityModule_ProvideConnectivityLoggerFactory(
      Provider<ConnectivityRepository> connectivityRepositoryProvider,
      Provider<WifiConfigurationStore> wifiConnectConfigurationStoreProvider,
      Provider<StructuredEventLogger> structuredEventLoggerProvider,
      Provider<CoroutineScope> appScopeProvider) {
    this.connectivityRepositoryProvider = connectivityRepositoryProvider;
    this.wifiConnectConfigurationStoreProvider = wifiConnectConfigurationStoreProvider;
    this.structuredEventLoggerProvider = structuredEventLoggerProvider;
    this.appScopeProvider = appScopeProvider;
  }

  @Override
  public ConnectivityLogger get() {
    // Arguments are evaluated left to right, so the providers are invoked from the repository
    // first to the scope last. Each call returns whatever the module method produces, and this
    // class caches nothing.
    return provideConnectivityLogger(connectivityRepositoryProvider.get(), wifiConnectConfigurationStoreProvider.get(), structuredEventLoggerProvider.get(), appScopeProvider.get());
  }

  public static ConnectivityModule_ProvideConnectivityLoggerFactory create(
      Provider<ConnectivityRepository> connectivityRepositoryProvider,
      Provider<WifiConfigurationStore> wifiConnectConfigurationStoreProvider,
      Provider<StructuredEventLogger> structuredEventLoggerProvider,
      Provider<CoroutineScope> appScopeProvider) {
    return new ConnectivityModule_ProvideConnectivityLoggerFactory(connectivityRepositoryProvider, wifiConnectConfigurationStoreProvider, structuredEventLoggerProvider, appScopeProvider);
  }

  public static ConnectivityLogger provideConnectivityLogger(
      ConnectivityRepository connectivityRepository,
      WifiConfigurationStore wifiConnectConfigurationStore,
      StructuredEventLogger structuredEventLogger, CoroutineScope appScope) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null. A
    // provides method that yields null therefore fails here, at injection time, rather than later
    // where the value is used.
    return Preconditions.checkNotNullFromProvides(ConnectivityModule.INSTANCE.provideConnectivityLogger(connectivityRepository, wifiConnectConfigurationStore, structuredEventLogger, appScope));
  }
}
