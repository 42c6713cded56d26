/*
 * Provides the WifiConnectionRepository binding by passing five dependencies to
 * ConnectivityModule.providesWifiConnectionRepository$connectivity_release: an Android Context,
 * the platform WifiManager, the Wi-Fi configuration store, a coroutine dispatcher and a
 * connectivity logger. Each dependency sits behind its own Provider field, and get resolves all
 * five at call time. The static method forwards them to the module object and rejects a null
 * result. Because the logger comes from its own provider, building this repository also invokes
 * the ConnectivityLogger binding, which itself needs a WifiConfigurationStore.
 */
package com.stripe.core.connectivity.dagger;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.stripe.core.connectivity.ConnectivityLogger;
import com.stripe.core.connectivity.WifiConfigurationStore;
import com.stripe.core.connectivity.WifiConnectionRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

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
public final class ConnectivityModule_ProvidesWifiConnectionRepository$connectivity_releaseFactory implements Factory<WifiConnectionRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<WifiManager> wifiManagerProvider;

  private final Provider<WifiConfigurationStore> wifiConfigurationStoreProvider;

  // The dispatcher is passed to the module unchanged, and the binding that supplies it decides
  // which threads it stands for.
  private final Provider<CoroutineDispatcher> coroutineDispatcherProvider;

  private final Provider<ConnectivityLogger> connectivityLoggerProvider;

  public ConnectivityModule_ProvidesWifiConnectionRepository$connectivity_releaseFactory(
      Provider<Context> contextProvider, Provider<WifiManager> wifiManagerProvider,
      Provider<WifiConfigurationStore> wifiConfigurationStoreProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider,
      Provider<ConnectivityLogger> connectivityLoggerProvider) {
    this.contextProvider = contextProvider;
    this.wifiManagerProvider = wifiManagerProvider;
    this.wifiConfigurationStoreProvider = wifiConfigurationStoreProvider;
    this.coroutineDispatcherProvider = coroutineDispatcherProvider;
    this.connectivityLoggerProvider = connectivityLoggerProvider;
  }

  @Override
  public WifiConnectionRepository get() {
    // All five providers are invoked on every call, in parameter order. A new repository results
    // each time unless the module method itself returns a shared object.
    return providesWifiConnectionRepository$connectivity_release(contextProvider.get(), wifiManagerProvider.get(), wifiConfigurationStoreProvider.get(), coroutineDispatcherProvider.get(), connectivityLoggerProvider.get());
  }

  public static ConnectivityModule_ProvidesWifiConnectionRepository$connectivity_releaseFactory create(
      Provider<Context> contextProvider, Provider<WifiManager> wifiManagerProvider,
      Provider<WifiConfigurationStore> wifiConfigurationStoreProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider,
      Provider<ConnectivityLogger> connectivityLoggerProvider) {
    return new ConnectivityModule_ProvidesWifiConnectionRepository$connectivity_releaseFactory(contextProvider, wifiManagerProvider, wifiConfigurationStoreProvider, coroutineDispatcherProvider, connectivityLoggerProvider);
  }

  public static WifiConnectionRepository providesWifiConnectionRepository$connectivity_release(
      Context context, WifiManager wifiManager, WifiConfigurationStore wifiConfigurationStore,
      CoroutineDispatcher coroutineDispatcher, ConnectivityLogger connectivityLogger) {
    // A null result from the module method becomes a NullPointerException here, so callers of get
    // never receive null.
    return Preconditions.checkNotNullFromProvides(ConnectivityModule.INSTANCE.providesWifiConnectionRepository$connectivity_release(context, wifiManager, wifiConfigurationStore, coroutineDispatcher, connectivityLogger));
  }
}
