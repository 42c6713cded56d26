/*
 * Builds PaymentCollectionCoordinator objects for dependency injection from ten providers. The
 * constructor and create only store the providers. Each get() call resolves eight of them and
 * passes those values, plus the two Boolean providers left unresolved, to newInstance, which calls
 * the coordinator constructor. The PaymentCollectionContext.Factory handed over here is the
 * interface that the Impl class in this package fulfils, so the coordinator can later build
 * contexts from a listener, amount and transaction type. Callers that already hold resolved values
 * can call newInstance directly and skip the providers.
 */
package com.stripe.core.paymentcollection;

import com.stripe.core.hardware.paymentcollection.PaymentCollector;
import com.stripe.core.paymentcollection.metrics.EventLoggers;
import com.stripe.core.transaction.SettingsRepository;
import com.stripe.core.transaction.TransactionRepository;
import com.stripe.jvmcore.device.PlatformDeviceInfo;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.List;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PaymentCollectionCoordinator_Factory implements Factory<PaymentCollectionCoordinator> {
  private final Provider<PaymentCollector> paymentCollectorProvider;

  private final Provider<CoroutineDispatcher> coroutineDispatcherProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<List<String>> supportedLanguagesProvider;

  private final Provider<EventLoggers> eventLoggersProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  private final Provider<PaymentCollectionCoordinator.PaymentCollectionContext.Factory> paymentCollectionContextFactoryProvider;

  private final Provider<PlatformDeviceInfo> platformDeviceInfoProvider;

  /**
   * This flag provider and the one below are never resolved here. The coordinator receives them as
   * providers, so a flag is read whenever the coordinator calls get on it, not fixed when the
   * coordinator is built.
   */
  private final Provider<Boolean> applicationSelectionInQuickChipEnabledProvider;

  private final Provider<Boolean> enablesMagStripePinProvider;

  /**
   * Only stores references. Nothing is resolved until get() runs, so building this factory costs
   * nothing for the dependencies and puts no order on them.
   */
  public PaymentCollectionCoordinator_Factory(Provider<PaymentCollector> paymentCollectorProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<List<String>> supportedLanguagesProvider,
      Provider<EventLoggers> eventLoggersProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<PaymentCollectionCoordinator.PaymentCollectionContext.Factory> paymentCollectionContextFactoryProvider,
      Provider<PlatformDeviceInfo> platformDeviceInfoProvider,
      Provider<Boolean> applicationSelectionInQuickChipEnabledProvider,
      Provider<Boolean> enablesMagStripePinProvider) {
    this.paymentCollectorProvider = paymentCollectorProvider;
    this.coroutineDispatcherProvider = coroutineDispatcherProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.supportedLanguagesProvider = supportedLanguagesProvider;
    this.eventLoggersProvider = eventLoggersProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
    this.paymentCollectionContextFactoryProvider = paymentCollectionContextFactoryProvider;
    this.platformDeviceInfoProvider = platformDeviceInfoProvider;
    this.applicationSelectionInQuickChipEnabledProvider = applicationSelectionInQuickChipEnabledProvider;
    this.enablesMagStripePinProvider = enablesMagStripePinProvider;
  }

  @Override
  public PaymentCollectionCoordinator get() {
    // The argument order must match the coordinator constructor exactly. Positions nine and ten
    // are the providers themselves, not Boolean values. Each call resolves the other eight
    // providers again, so whether two coordinators share a collector or repository depends on how
    // those providers are scoped.
    return newInstance(paymentCollectorProvider.get(), coroutineDispatcherProvider.get(), settingsRepositoryProvider.get(), supportedLanguagesProvider.get(), eventLoggersProvider.get(), transactionRepositoryProvider.get(), paymentCollectionContextFactoryProvider.get(), platformDeviceInfoProvider.get(), applicationSelectionInQuickChipEnabledProvider, enablesMagStripePinProvider);
  }

  /**
   * Static equivalent of the constructor. It takes the same ten providers in the same order.
   */
  public static PaymentCollectionCoordinator_Factory create(
      Provider<PaymentCollector> paymentCollectorProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<List<String>> supportedLanguagesProvider,
      Provider<EventLoggers> eventLoggersProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<PaymentCollectionCoordinator.PaymentCollectionContext.Factory> paymentCollectionContextFactoryProvider,
      Provider<PlatformDeviceInfo> platformDeviceInfoProvider,
      Provider<Boolean> applicationSelectionInQuickChipEnabledProvider,
      Provider<Boolean> enablesMagStripePinProvider) {
    return new PaymentCollectionCoordinator_Factory(paymentCollectorProvider, coroutineDispatcherProvider, settingsRepositoryProvider, supportedLanguagesProvider, eventLoggersProvider, transactionRepositoryProvider, paymentCollectionContextFactoryProvider, platformDeviceInfoProvider, applicationSelectionInQuickChipEnabledProvider, enablesMagStripePinProvider);
  }

  /**
   * Direct construction path used by get(). The first eight arguments are already-resolved
   * instances, while the last two stay providers, so the flag reads still happen later inside the
   * coordinator.
   */
  public static PaymentCollectionCoordinator newInstance(PaymentCollector paymentCollector,
      CoroutineDispatcher coroutineDispatcher, SettingsRepository settingsRepository,
      List<String> supportedLanguages, EventLoggers eventLoggers,
      TransactionRepository transactionRepository,
      PaymentCollectionCoordinator.PaymentCollectionContext.Factory paymentCollectionContextFactory,
      PlatformDeviceInfo platformDeviceInfo,
      Provider<Boolean> applicationSelectionInQuickChipEnabledProvider,
      Provider<Boolean> enablesMagStripePinProvider) {
    return new PaymentCollectionCoordinator(paymentCollector, coroutineDispatcher, settingsRepository, supportedLanguages, eventLoggers, transactionRepository, paymentCollectionContextFactory, platformDeviceInfo, applicationSelectionInQuickChipEnabledProvider, enablesMagStripePinProvider);
  }
}
