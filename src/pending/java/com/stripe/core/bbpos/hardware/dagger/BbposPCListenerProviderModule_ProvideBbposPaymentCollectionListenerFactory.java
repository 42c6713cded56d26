/*
 * Supplies a BbposPaymentCollectionListener through Dagger's Factory interface by keeping one
 * Provider per dependency and building the listener in get() via
 * BbposPCListenerProviderModule.INSTANCE. The dependencies reach the module in three forms. The
 * two event receivers are wrapped with DoubleCheck.lazy, six objects are resolved immediately, and
 * the connected-reader and debug-log flag Providers are passed on unresolved. The constructor and
 * create() only store Providers, so no dependency is built until get() runs. This class caches
 * nothing: each get() calls the module method again with newly resolved arguments.
 */
package com.stripe.core.bbpos.hardware.dagger;

import com.stripe.core.bbpos.hardware.BbposPaymentCollectionListener;
import com.stripe.core.bbpos.hardware.BbposReaderInfoFactory;
import com.stripe.core.bbpos.hardware.CardRemovalChecker;
import com.stripe.core.bbpos.hardware.discovery.BbposBluetoothDiscoveryFilter;
import com.stripe.core.hardware.Reader;
import com.stripe.core.hardware.paymentcollection.ManualEntryEventReceiver;
import com.stripe.core.hardware.paymentcollection.PaymentEventReceiver;
import com.stripe.core.hardware.status.ReaderStatusListener;
import com.stripe.jvmcore.hardware.emv.ConfigurationListener;
import com.stripe.jvmcore.logging.HealthLoggerBuilder;

import dagger.Lazy;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class BbposPCListenerProviderModule_ProvideBbposPaymentCollectionListenerFactory implements Factory<BbposPaymentCollectionListener> {
  /**
   * get() wraps this in DoubleCheck.lazy, so the receiver is built only when the listener first
   * calls Lazy.get() and is then reused by that Lazy. Each get() call of this factory makes a
   * fresh Lazy.
   */
  private final Provider<PaymentEventReceiver> paymentEventReceiverProvider;

  /**
   * Handled like paymentEventReceiverProvider: deferred behind a DoubleCheck.lazy wrapper made
   * anew on every get().
   */
  private final Provider<ManualEntryEventReceiver> manualEntryEventReceiverProvider;

  private final Provider<ConfigurationListener> configurationListenerProvider;

  private final Provider<ReaderStatusListener> readerStatusListenerProvider;

  private final Provider<HealthLoggerBuilder> healthLoggerBuilderProvider;

  private final Provider<BbposReaderInfoFactory> bbposReaderInfoFactoryProvider;

  private final Provider<BbposBluetoothDiscoveryFilter> discoveryFilterProvider;

  private final Provider<CardRemovalChecker> cardRemovalCheckerProvider;

  /**
   * Passed to the module as the Provider itself, not a resolved Reader, so the listener can ask
   * for the current reader each time it needs one rather than holding whatever existed at
   * construction.
   */
  private final Provider<Reader> connectedReaderProvider;

  /**
   * Also passed unresolved, so the listener reads the flag's value when it calls get() on it, not
   * when the listener is created.
   */
  private final Provider<Boolean> debugLogsShouldBeSentToSplunkProvider;

  /**
   * Only stores references. Calling no Provider here is what lets the factory be wired before its
   * dependencies can be built.
   */
  public BbposPCListenerProviderModule_ProvideBbposPaymentCollectionListenerFactory(
      Provider<PaymentEventReceiver> paymentEventReceiverProvider,
      Provider<ManualEntryEventReceiver> manualEntryEventReceiverProvider,
      Provider<ConfigurationListener> configurationListenerProvider,
      Provider<ReaderStatusListener> readerStatusListenerProvider,
      Provider<HealthLoggerBuilder> healthLoggerBuilderProvider,
      Provider<BbposReaderInfoFactory> bbposReaderInfoFactoryProvider,
      Provider<BbposBluetoothDiscoveryFilter> discoveryFilterProvider,
      Provider<CardRemovalChecker> cardRemovalCheckerProvider,
      Provider<Reader> connectedReaderProvider,
      Provider<Boolean> debugLogsShouldBeSentToSplunkProvider) {
    this.paymentEventReceiverProvider = paymentEventReceiverProvider;
    this.manualEntryEventReceiverProvider = manualEntryEventReceiverProvider;
    this.configurationListenerProvider = configurationListenerProvider;
    this.readerStatusListenerProvider = readerStatusListenerProvider;
    this.healthLoggerBuilderProvider = healthLoggerBuilderProvider;
    this.bbposReaderInfoFactoryProvider = bbposReaderInfoFactoryProvider;
    this.discoveryFilterProvider = discoveryFilterProvider;
    this.cardRemovalCheckerProvider = cardRemovalCheckerProvider;
    this.connectedReaderProvider = connectedReaderProvider;
    this.debugLogsShouldBeSentToSplunkProvider = debugLogsShouldBeSentToSplunkProvider;
  }

  @Override
  public BbposPaymentCollectionListener get() {
    // The eager get() calls run left to right. If one throws, the later dependencies are not
    // resolved and the module method is never reached. The argument order must match the module
    // method's parameter order exactly, since several parameters differ only by type.
    return provideBbposPaymentCollectionListener(DoubleCheck.lazy(paymentEventReceiverProvider), DoubleCheck.lazy(manualEntryEventReceiverProvider), configurationListenerProvider.get(), readerStatusListenerProvider.get(), healthLoggerBuilderProvider.get(), bbposReaderInfoFactoryProvider.get(), discoveryFilterProvider.get(), cardRemovalCheckerProvider.get(), connectedReaderProvider, debugLogsShouldBeSentToSplunkProvider);
  }

  /**
   * Static counterpart of the constructor, with the same Provider order. It likewise resolves
   * nothing.
   */
  public static BbposPCListenerProviderModule_ProvideBbposPaymentCollectionListenerFactory create(
      Provider<PaymentEventReceiver> paymentEventReceiverProvider,
      Provider<ManualEntryEventReceiver> manualEntryEventReceiverProvider,
      Provider<ConfigurationListener> configurationListenerProvider,
      Provider<ReaderStatusListener> readerStatusListenerProvider,
      Provider<HealthLoggerBuilder> healthLoggerBuilderProvider,
      Provider<BbposReaderInfoFactory> bbposReaderInfoFactoryProvider,
      Provider<BbposBluetoothDiscoveryFilter> discoveryFilterProvider,
      Provider<CardRemovalChecker> cardRemovalCheckerProvider,
      Provider<Reader> connectedReaderProvider,
      Provider<Boolean> debugLogsShouldBeSentToSplunkProvider) {
    return new BbposPCListenerProviderModule_ProvideBbposPaymentCollectionListenerFactory(paymentEventReceiverProvider, manualEntryEventReceiverProvider, configurationListenerProvider, readerStatusListenerProvider, healthLoggerBuilderProvider, bbposReaderInfoFactoryProvider, discoveryFilterProvider, cardRemovalCheckerProvider, connectedReaderProvider, debugLogsShouldBeSentToSplunkProvider);
  }

  /**
   * Forwards to the module's INSTANCE. The result passes through
   * Preconditions.checkNotNullFromProvides before the cast to the declared listener type.
   */
  public static BbposPaymentCollectionListener provideBbposPaymentCollectionListener(
      Lazy<PaymentEventReceiver> paymentEventReceiver, Lazy<ManualEntryEventReceiver> manualEntryEventReceiver,
      ConfigurationListener configurationListener, ReaderStatusListener readerStatusListener,
      HealthLoggerBuilder healthLoggerBuilder, BbposReaderInfoFactory bbposReaderInfoFactory,
      BbposBluetoothDiscoveryFilter discoveryFilter, CardRemovalChecker cardRemovalChecker,
      Provider<Reader> connectedReaderProvider,
      Provider<Boolean> debugLogsShouldBeSentToSplunkProvider) {
    // If the module method returns null, checkNotNullFromProvides throws a NullPointerException,
    // so a null listener never reaches the caller of get().
    return (BbposPaymentCollectionListener) Preconditions.checkNotNullFromProvides(BbposPCListenerProviderModule.INSTANCE.provideBbposPaymentCollectionListener(paymentEventReceiver, manualEntryEventReceiver, configurationListener, readerStatusListener, healthLoggerBuilder, bbposReaderInfoFactory, discoveryFilter, cardRemovalChecker, connectedReaderProvider, debugLogsShouldBeSentToSplunkProvider));
  }
}
