/*
 * Builds BbposUsbAdapterLegacy instances for a Dagger dependency graph by holding one javax.inject
 * Provider for each constructor dependency and resolving them on demand. create builds the factory
 * from the 27 providers, and get() is then called whenever an adapter is needed. Each get() call
 * pulls a value from every provider and hands them to newInstance, which runs the adapter
 * constructor. The providers are fixed at construction and shared by every get() call. The factory
 * keeps no adapter of its own, so repeated get() calls each construct a new adapter, and code that
 * already holds the dependencies can call newInstance directly and skip the providers.
 */
package com.stripe.stripeterminal.internal.common.adapter;

import com.stripe.core.bbpos.hardware.BbposTransactionListener;
import com.stripe.core.bbpos.hardware.DeviceListenerRegistry;
import com.stripe.core.bbpos.hardware.api.DeviceControllerWrapper;
import com.stripe.core.hardware.ReaderInfoController;
import com.stripe.core.hardware.reactive.emv.ReactiveConfigurationListener;
import com.stripe.core.hardware.reactive.emv.ReactiveEmvTransactionListener;
import com.stripe.core.hardware.reactive.magstripe.ReactiveMagstripeTransactionListener;
import com.stripe.core.hardware.reactive.status.ReactiveReaderStatusListener;
import com.stripe.core.hardware.reactive.updates.ReactiveReaderUpdateListener;
import com.stripe.core.hardware.updates.ReaderUpdateController;
import com.stripe.core.readerconnection.ConnectionManager;
import com.stripe.core.readerupdate.UpdateClient;
import com.stripe.core.readerupdate.UpdateInstaller;
import com.stripe.core.readerupdate.UpdateManager;
import com.stripe.core.transaction.SettingsRepository;
import com.stripe.core.transaction.TransactionManager;
import com.stripe.jvmcore.featureflag.FeatureFlagsRepository;
import com.stripe.jvmcore.hardware.emv.DomesticDebitAidsParser;
import com.stripe.jvmcore.logging.HealthLogger;
import com.stripe.jvmcore.terminal.appinfo.ApplicationInformation;
import com.stripe.jvmcore.terminal.tokenrepositories.SessionTokenRepository;
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.connectivity.ConnectivityDomain;
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.connectivity.UsbScope;
import com.stripe.stripeterminal.internal.common.TerminalStatusManager;
import com.stripe.stripeterminal.internal.common.resourcerepository.ProxyResourceRepository;
import com.stripe.stripeterminal.internal.common.transaction.TransactionStateMachine;
import com.stripe.stripeterminal.internal.common.usb.UsbPermissionReceiverManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

import io.reactivex.rxjava3.core.Scheduler;

/**
 * These are Dagger marker annotations. The empty ScopeMetadata and QualifierMetadata record no
 * scope and no qualifiers for the adapter binding, so any caching of the result has to come from
 * whatever wraps this factory.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class BbposUsbAdapterLegacy_Factory implements Factory<BbposUsbAdapterLegacy> {
  /**
   * Each field holds the provider for one adapter dependency and is set once in the constructor.
   * None is read until get(), so a provider's own work, and any failure it raises, waits until an
   * adapter is actually requested.
   */
  private final Provider<UpdateClient> updateClientProvider;

  private final Provider<SessionTokenRepository> sessionTokenRepositoryProvider;

  private final Provider<Scheduler> schedulerProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  private final Provider<ConnectionManager> connectionManagerProvider;

  private final Provider<TransactionManager> transactionManagerProvider;

  private final Provider<UpdateManager> updateManagerProvider;

  private final Provider<ReactiveConfigurationListener> configListenerProvider;

  private final Provider<ReactiveEmvTransactionListener> emvTransactionListenerProvider;

  private final Provider<ReactiveMagstripeTransactionListener> magstripeTransactionListenerProvider;

  private final Provider<ReactiveReaderStatusListener> readerStatusListenerProvider;

  private final Provider<ReactiveReaderUpdateListener> updateListenerProvider;

  private final Provider<UpdateInstaller> updateInstallerProvider;

  private final Provider<TerminalStatusManager> statusManagerProvider;

  private final Provider<TransactionStateMachine> transactionStateMachineProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<DeviceControllerWrapper> deviceControllerProvider;

  private final Provider<UsbPermissionReceiverManager> usbPermissionReceiverProvider;

  private final Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider;

  private final Provider<ReaderUpdateController> readerUpdateControllerProvider;

  private final Provider<ReaderInfoController> readerInfoControllerProvider;

  private final Provider<ApplicationInformation> applicationInformationProvider;

  private final Provider<ProxyResourceRepository> resourceRepositoryProvider;

  private final Provider<BbposTransactionListener> deviceListenerProvider;

  private final Provider<DeviceListenerRegistry> deviceListenerRegistryProvider;

  private final Provider<DomesticDebitAidsParser> domesticDebitAidsParserProvider;

  /**
   * The full generic type is part of the binding key Dagger matches: the connectivity domain and
   * its builder, plus the USB scope and its builder. The graph must therefore supply a
   * HealthLogger with exactly these four type arguments, and a logger bound for another scope
   * would not fill this slot.
   */
  private final Provider<HealthLogger<ConnectivityDomain, ConnectivityDomain.Builder, UsbScope, UsbScope.Builder>> connectivityHealthLoggerProvider;

  /**
   * Stores the providers without checking them, so a null provider only shows up as a
   * NullPointerException when get() calls it. The parameter order matches create and the field
   * order, which keeps the three argument lists in step.
   */
  public BbposUsbAdapterLegacy_Factory(Provider<UpdateClient> updateClientProvider,
      Provider<SessionTokenRepository> sessionTokenRepositoryProvider,
      Provider<Scheduler> schedulerProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<ConnectionManager> connectionManagerProvider,
      Provider<TransactionManager> transactionManagerProvider,
      Provider<UpdateManager> updateManagerProvider,
      Provider<ReactiveConfigurationListener> configListenerProvider,
      Provider<ReactiveEmvTransactionListener> emvTransactionListenerProvider,
      Provider<ReactiveMagstripeTransactionListener> magstripeTransactionListenerProvider,
      Provider<ReactiveReaderStatusListener> readerStatusListenerProvider,
      Provider<ReactiveReaderUpdateListener> updateListenerProvider,
      Provider<UpdateInstaller> updateInstallerProvider,
      Provider<TerminalStatusManager> statusManagerProvider,
      Provider<TransactionStateMachine> transactionStateMachineProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<DeviceControllerWrapper> deviceControllerProvider,
      Provider<UsbPermissionReceiverManager> usbPermissionReceiverProvider,
      Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider,
      Provider<ReaderUpdateController> readerUpdateControllerProvider,
      Provider<ReaderInfoController> readerInfoControllerProvider,
      Provider<ApplicationInformation> applicationInformationProvider,
      Provider<ProxyResourceRepository> resourceRepositoryProvider,
      Provider<BbposTransactionListener> deviceListenerProvider,
      Provider<DeviceListenerRegistry> deviceListenerRegistryProvider,
      Provider<DomesticDebitAidsParser> domesticDebitAidsParserProvider,
      Provider<HealthLogger<ConnectivityDomain, ConnectivityDomain.Builder, UsbScope, UsbScope.Builder>> connectivityHealthLoggerProvider) {
    // This is plain assignment with no get() call, so building the factory creates no dependency;
    // each one is first built when get() runs.
    this.updateClientProvider = updateClientProvider;
    this.sessionTokenRepositoryProvider = sessionTokenRepositoryProvider;
    this.schedulerProvider = schedulerProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.connectionManagerProvider = connectionManagerProvider;
    this.transactionManagerProvider = transactionManagerProvider;
    this.updateManagerProvider = updateManagerProvider;
    this.configListenerProvider = configListenerProvider;
    this.emvTransactionListenerProvider = emvTransactionListenerProvider;
    this.magstripeTransactionListenerProvider = magstripeTransactionListenerProvider;
    this.readerStatusListenerProvider = readerStatusListenerProvider;
    this.updateListenerProvider = updateListenerProvider;
    this.updateInstallerProvider = updateInstallerProvider;
    this.statusManagerProvider = statusManagerProvider;
    this.transactionStateMachineProvider = transactionStateMachineProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.deviceControllerProvider = deviceControllerProvider;
    this.usbPermissionReceiverProvider = usbPermissionReceiverProvider;
    this.featureFlagsRepositoryProvider = featureFlagsRepositoryProvider;
    this.readerUpdateControllerProvider = readerUpdateControllerProvider;
    this.readerInfoControllerProvider = readerInfoControllerProvider;
    this.applicationInformationProvider = applicationInformationProvider;
    this.resourceRepositoryProvider = resourceRepositoryProvider;
    this.deviceListenerProvider = deviceListenerProvider;
    this.deviceListenerRegistryProvider = deviceListenerRegistryProvider;
    this.domesticDebitAidsParserProvider = domesticDebitAidsParserProvider;
    this.connectivityHealthLoggerProvider = connectivityHealthLoggerProvider;
  }

  /**
   * Resolves every provider afresh on each call. Whether a provider returns a shared object or a
   * new one is decided by that provider, not here. This method passes along whatever it receives,
   * including null, without checking it.
   */
  @Override
  public BbposUsbAdapterLegacy get() {
    // Java evaluates arguments left to right, so the providers are asked in the listed order, from
    // updateClientProvider through connectivityHealthLoggerProvider. If one throws, the ones after
    // it are never called and no adapter is built. For example, a failure in
    // transactionManagerProvider, the sixth, leaves the last 21 providers untouched.
    return newInstance(updateClientProvider.get(),
        sessionTokenRepositoryProvider.get(),
        schedulerProvider.get(),
        dispatcherProvider.get(),
        connectionManagerProvider.get(),
        transactionManagerProvider.get(),
        updateManagerProvider.get(),
        configListenerProvider.get(),
        emvTransactionListenerProvider.get(),
        magstripeTransactionListenerProvider.get(),
        readerStatusListenerProvider.get(),
        updateListenerProvider.get(),
        updateInstallerProvider.get(),
        statusManagerProvider.get(),
        transactionStateMachineProvider.get(),
        settingsRepositoryProvider.get(),
        deviceControllerProvider.get(),
        usbPermissionReceiverProvider.get(),
        featureFlagsRepositoryProvider.get(),
        readerUpdateControllerProvider.get(),
        readerInfoControllerProvider.get(),
        applicationInformationProvider.get(),
        resourceRepositoryProvider.get(),
        deviceListenerProvider.get(),
        deviceListenerRegistryProvider.get(),
        domesticDebitAidsParserProvider.get(),
        connectivityHealthLoggerProvider.get());
  }

  /**
   * Static entry point for the dependency graph in place of the constructor. It only forwards its
   * arguments, so its parameter order must match the constructor's exactly.
   */
  public static BbposUsbAdapterLegacy_Factory create(Provider<UpdateClient> updateClientProvider,
      Provider<SessionTokenRepository> sessionTokenRepositoryProvider,
      Provider<Scheduler> schedulerProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<ConnectionManager> connectionManagerProvider,
      Provider<TransactionManager> transactionManagerProvider,
      Provider<UpdateManager> updateManagerProvider,
      Provider<ReactiveConfigurationListener> configListenerProvider,
      Provider<ReactiveEmvTransactionListener> emvTransactionListenerProvider,
      Provider<ReactiveMagstripeTransactionListener> magstripeTransactionListenerProvider,
      Provider<ReactiveReaderStatusListener> readerStatusListenerProvider,
      Provider<ReactiveReaderUpdateListener> updateListenerProvider,
      Provider<UpdateInstaller> updateInstallerProvider,
      Provider<TerminalStatusManager> statusManagerProvider,
      Provider<TransactionStateMachine> transactionStateMachineProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<DeviceControllerWrapper> deviceControllerProvider,
      Provider<UsbPermissionReceiverManager> usbPermissionReceiverProvider,
      Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider,
      Provider<ReaderUpdateController> readerUpdateControllerProvider,
      Provider<ReaderInfoController> readerInfoControllerProvider,
      Provider<ApplicationInformation> applicationInformationProvider,
      Provider<ProxyResourceRepository> resourceRepositoryProvider,
      Provider<BbposTransactionListener> deviceListenerProvider,
      Provider<DeviceListenerRegistry> deviceListenerRegistryProvider,
      Provider<DomesticDebitAidsParser> domesticDebitAidsParserProvider,
      Provider<HealthLogger<ConnectivityDomain, ConnectivityDomain.Builder, UsbScope, UsbScope.Builder>> connectivityHealthLoggerProvider) {
    // Arguments are positional, and the compiler flags a swap only when the two types can't
    // convert to each other. Any reordering must therefore be made in the signature, the
    // constructor and this call together.
    return new BbposUsbAdapterLegacy_Factory(updateClientProvider, sessionTokenRepositoryProvider, schedulerProvider, dispatcherProvider, connectionManagerProvider, transactionManagerProvider, updateManagerProvider, configListenerProvider, emvTransactionListenerProvider, magstripeTransactionListenerProvider, readerStatusListenerProvider, updateListenerProvider, updateInstallerProvider, statusManagerProvider, transactionStateMachineProvider, settingsRepositoryProvider, deviceControllerProvider, usbPermissionReceiverProvider, featureFlagsRepositoryProvider, readerUpdateControllerProvider, readerInfoControllerProvider, applicationInformationProvider, resourceRepositoryProvider, deviceListenerProvider, deviceListenerRegistryProvider, domesticDebitAidsParserProvider, connectivityHealthLoggerProvider);
  }

  /**
   * Builds an adapter from already-resolved values and bypasses the providers entirely. This suits
   * a caller that owns the dependency objects, such as a test passing fakes.
   */
  public static BbposUsbAdapterLegacy newInstance(UpdateClient updateClient,
      SessionTokenRepository sessionTokenRepository, Scheduler scheduler,
      CoroutineDispatcher dispatcher, ConnectionManager connectionManager,
      TransactionManager transactionManager, UpdateManager updateManager,
      ReactiveConfigurationListener configListener,
      ReactiveEmvTransactionListener emvTransactionListener,
      ReactiveMagstripeTransactionListener magstripeTransactionListener,
      ReactiveReaderStatusListener readerStatusListener,
      ReactiveReaderUpdateListener updateListener, UpdateInstaller updateInstaller,
      TerminalStatusManager statusManager, TransactionStateMachine transactionStateMachine,
      SettingsRepository settingsRepository, DeviceControllerWrapper deviceController,
      UsbPermissionReceiverManager usbPermissionReceiver,
      FeatureFlagsRepository featureFlagsRepository, ReaderUpdateController readerUpdateController,
      ReaderInfoController readerInfoController, ApplicationInformation applicationInformation,
      ProxyResourceRepository resourceRepository, BbposTransactionListener deviceListener,
      DeviceListenerRegistry deviceListenerRegistry, DomesticDebitAidsParser domesticDebitAidsParser,
      HealthLogger<ConnectivityDomain, ConnectivityDomain.Builder, UsbScope, UsbScope.Builder> connectivityHealthLogger) {
    // The values go straight to the BbposUsbAdapterLegacy constructor in its declared parameter
    // order. A change to that constructor's parameters must be mirrored here, in get(), in create,
    // in this class's constructor and in its fields, or this call no longer compiles.
    return new BbposUsbAdapterLegacy(updateClient, sessionTokenRepository, scheduler, dispatcher, connectionManager, transactionManager, updateManager, configListener, emvTransactionListener, magstripeTransactionListener, readerStatusListener, updateListener, updateInstaller, statusManager, transactionStateMachine, settingsRepository, deviceController, usbPermissionReceiver, featureFlagsRepository, readerUpdateController, readerInfoController, applicationInformation, resourceRepository, deviceListener, deviceListenerRegistry, domesticDebitAidsParser, connectivityHealthLogger);
  }
}
