/*
 * Builds the DeviceListenerWrapper that the management module creates from reader status,
 * configuration and signed-data listeners, a reader info factory, a Bluetooth discovery filter,
 * two loggers and a debug-log flag. get() resolves seven of the eight providers on the spot and
 * forwards the Boolean provider itself, leaving the moment that flag is read to the module. The
 * static provide method keeps that same split and ends in a not-null check, so a null wrapper
 * throws rather than entering the graph.
 */
package com.stripe.core.bbpos.hardware.dagger;

import com.stripe.core.bbpos.hardware.BbposReaderInfoFactory;
import com.stripe.core.bbpos.hardware.api.DeviceListenerWrapper;
import com.stripe.core.bbpos.hardware.discovery.BbposBluetoothDiscoveryFilter;
import com.stripe.core.hardware.management.SignedDataListener;
import com.stripe.core.hardware.status.ReaderStatusListener;
import com.stripe.jvmcore.hardware.emv.ConfigurationListener;
import com.stripe.jvmcore.logging.HealthLoggerBuilder;
import com.stripe.jvmcore.logging.StructuredEventLogger;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import dagger.internal.Preconditions;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class BbposManagementModule_ProvideManagementListenerFactory implements Factory<DeviceListenerWrapper> {
  /**
   * Each listener provider is asked once per get() call, so whether the wrapper shares listeners
   * with other objects depends on how these providers are scoped.
   */
  private final Provider<ReaderStatusListener> readerStatusListenerProvider;

  private final Provider<ConfigurationListener> configurationListenerProvider;

  private final Provider<SignedDataListener> signedDataListenerProvider;

  private final Provider<BbposReaderInfoFactory> bbposReaderInfoFactoryProvider;

  private final Provider<BbposBluetoothDiscoveryFilter> discoveryFilterProvider;

  private final Provider<HealthLoggerBuilder> healthLoggerBuilderProvider;

  private final Provider<StructuredEventLogger> structuredEventLoggerProvider;

  /**
   * Kept as a Provider all the way into the module, so the flag is read whenever the module's code
   * asks for it rather than once when get() runs.
   */
  private final Provider<Boolean> debugLogsShouldBeSentToSplunkProvider;

  public BbposManagementModule_ProvideManagementListenerFactory(
      Provider<ReaderStatusListener> readerStatusListenerProvider,
      Provider<ConfigurationListener> configurationListenerProvider,
      Provider<SignedDataListener> signedDataListenerProvider,
      Provider<BbposReaderInfoFactory> bbposReaderInfoFactoryProvider,
      Provider<BbposBluetoothDiscoveryFilter> discoveryFilterProvider,
      Provider<HealthLoggerBuilder> healthLoggerBuilderProvider,
      Provider<StructuredEventLogger> structuredEventLoggerProvider,
      Provider<Boolean> debugLogsShouldBeSentToSplunkProvider) {
    this.readerStatusListenerProvider = readerStatusListenerProvider;
    this.configurationListenerProvider = configurationListenerProvider;
    this.signedDataListenerProvider = signedDataListenerProvider;
    this.bbposReaderInfoFactoryProvider = bbposReaderInfoFactoryProvider;
    this.discoveryFilterProvider = discoveryFilterProvider;
    this.healthLoggerBuilderProvider = healthLoggerBuilderProvider;
    this.structuredEventLoggerProvider = structuredEventLoggerProvider;
    this.debugLogsShouldBeSentToSplunkProvider = debugLogsShouldBeSentToSplunkProvider;
  }

  @Override
  public DeviceListenerWrapper get() {
    // Only the last argument is passed without calling get(); calling it here would fix the flag's
    // value at the moment the wrapper is built.
    return provideManagementListener(readerStatusListenerProvider.get(), configurationListenerProvider.get(), signedDataListenerProvider.get(), bbposReaderInfoFactoryProvider.get(), discoveryFilterProvider.get(), healthLoggerBuilderProvider.get(), structuredEventLoggerProvider.get(), debugLogsShouldBeSentToSplunkProvider);
  }

  /**
   * Static equivalent of the constructor, taking the eight providers in the same order as the
   * fields.
   */
  public static BbposManagementModule_ProvideManagementListenerFactory create(
      Provider<ReaderStatusListener> readerStatusListenerProvider,
      Provider<ConfigurationListener> configurationListenerProvider,
      Provider<SignedDataListener> signedDataListenerProvider,
      Provider<BbposReaderInfoFactory> bbposReaderInfoFactoryProvider,
      Provider<BbposBluetoothDiscoveryFilter> discoveryFilterProvider,
      Provider<HealthLoggerBuilder> healthLoggerBuilderProvider,
      Provider<StructuredEventLogger> structuredEventLoggerProvider,
      Provider<Boolean> debugLogsShouldBeSentToSplunkProvider) {
    return new BbposManagementModule_ProvideManagementListenerFactory(readerStatusListenerProvider, configurationListenerProvider, signedDataListenerProvider, bbposReaderInfoFactoryProvider, discoveryFilterProvider, healthLoggerBuilderProvider, structuredEventLoggerProvider, debugLogsShouldBeSentToSplunkProvider);
  }

  /**
   * The structured event logger arrives under the parameter name distributedEventLogger and is
   * forwarded in the same seventh position.
   */
  public static DeviceListenerWrapper provideManagementListener(ReaderStatusListener listener,
      ConfigurationListener configurationListener, SignedDataListener signedDataListener,
      BbposReaderInfoFactory bbposReaderInfoFactory,
      BbposBluetoothDiscoveryFilter discoveryFilter, HealthLoggerBuilder healthLoggerBuilder,
      StructuredEventLogger distributedEventLogger,
      Provider<Boolean> debugLogsShouldBeSentToSplunkProvider) {
    // The eight values reach the module in declaration order, and a null return triggers a
    // NullPointerException from the not-null check.
    return (DeviceListenerWrapper) Preconditions.checkNotNullFromProvides(BbposManagementModule.INSTANCE.provideManagementListener(listener, configurationListener, signedDataListener, bbposReaderInfoFactory, discoveryFilter, healthLoggerBuilder, distributedEventLogger, debugLogsShouldBeSentToSplunkProvider));
  }
}
