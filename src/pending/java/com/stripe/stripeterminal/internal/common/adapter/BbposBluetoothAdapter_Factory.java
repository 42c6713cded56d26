/*
 * Supplies BbposBluetoothAdapter instances to a Dagger object graph by holding one javax.inject
 * Provider per adapter dependency, 29 in all. Construction, through either the public constructor
 * or the static create(), only records those providers. Each get() pulls one value from every
 * provider in constructor-parameter order and passes them to the static newInstance(), which is
 * the only caller of the adapter constructor. The empty QualifierMetadata marks none of the
 * dependencies as qualified, and the empty ScopeMetadata marks the adapter binding as unscoped.
 */
package com.stripe.stripeterminal.internal.common.adapter;

import android.bluetooth.BluetoothAdapter;

import com.stripe.core.bbpos.hardware.BbposPaymentCollectionListener;
import com.stripe.core.bbpos.hardware.DeviceListenerRegistry;
import com.stripe.core.bbpos.hardware.api.DeviceControllerWrapper;
import com.stripe.core.hardware.ReaderInfoController;
import com.stripe.core.hardware.reactive.emv.ReactiveConfigurationListener;
import com.stripe.core.hardware.reactive.status.ReactiveReaderStatusListener;
import com.stripe.core.hardware.reactive.updates.ReactiveReaderUpdateListener;
import com.stripe.core.hardware.updates.ReaderUpdateController;
import com.stripe.core.readerconnection.ConnectionManager;
import com.stripe.core.readerupdate.UpdateClient;
import com.stripe.core.readerupdate.UpdateInstaller;
import com.stripe.core.readerupdate.UpdateManager;
import com.stripe.core.transaction.SettingsRepository;
import com.stripe.core.transaction.TransactionManager;
import com.stripe.core.transaction.TransactionRepository;
import com.stripe.jvmcore.featureflag.FeatureFlagsRepository;
import com.stripe.jvmcore.hardware.emv.DomesticDebitAidsParser;
import com.stripe.jvmcore.logging.HealthLogger;
import com.stripe.jvmcore.terminal.appinfo.ApplicationInformation;
import com.stripe.jvmcore.terminal.tokenrepositories.SessionTokenRepository;
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.connectivity.BluetoothScope;
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.connectivity.ConnectivityDomain;
import com.stripe.stripeterminal.internal.common.TerminalStatusManager;
import com.stripe.stripeterminal.internal.common.bluetooth.BluetoothBondStateReceiverManager;
import com.stripe.stripeterminal.internal.common.connectandupdate.ConnectAndUpdateStateMachine;
import com.stripe.stripeterminal.internal.common.resourcerepository.ProxyResourceRepository;
import com.stripe.stripeterminal.internal.common.storage.BluetoothDeviceNameRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

import io.reactivex.rxjava3.core.Scheduler;

/**
 * Builds a BbposBluetoothAdapter from injected providers. The class holds only providers, so each
 * adapter is assembled on demand in get() rather than when the factory is wired.
 */
@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
@SuppressWarnings({
        "unchecked",
        "rawtypes",
        "KotlinInternal",
        "KotlinInternalInJava",
        "cast",
        "deprecation"
})
public final class BbposBluetoothAdapter_Factory implements Factory<BbposBluetoothAdapter> {
  // Each field keeps the provider rather than its value, so the dependency is looked up anew on
  // every get() instead of once at construction.
  private final Provider<UpdateClient> updateClientProvider;

  // The session token repository is the second argument, so get() resolves it right after the
  // update client. If the first provider throws, this one is never called, and the same holds for
  // every later provider.
  private final Provider<SessionTokenRepository> sessionTokenRepositoryProvider;

  // An RxJava Scheduler and, in the next field, a kotlinx coroutine dispatcher are requested as
  // separate bindings. Nothing in this class links the two, so the adapter gets whatever each
  // binding resolves to.
  private final Provider<Scheduler> schedulerProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  // The connection, transaction and update managers are three independent providers. One get()
  // resolves them one after another, so any ordering between their creations comes only from this
  // left-to-right argument order.
  private final Provider<ConnectionManager> connectionManagerProvider;

  private final Provider<TransactionManager> transactionManagerProvider;

  private final Provider<UpdateManager> updateManagerProvider;

  // The configuration, reader status and reader update listeners follow in a row. Their types
  // differ, so each is matched to its own binding, and moving one into another's slot fails to
  // compile rather than passing the wrong listener.
  private final Provider<ReactiveConfigurationListener> configListenerProvider;

  private final Provider<ReactiveReaderStatusListener> readerStatusListenerProvider;

  private final Provider<ReactiveReaderUpdateListener> updateListenerProvider;

  private final Provider<UpdateInstaller> updateInstallerProvider;

  private final Provider<TerminalStatusManager> statusManagerProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  // The field is named for a receiver, but its type is BluetoothBondStateReceiverManager. Whatever
  // instance the graph binds for that type is what reaches the adapter's fourteenth parameter.
  private final Provider<BluetoothBondStateReceiverManager> bluetoothBondStateReceiverProvider;

  private final Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider;

  private final Provider<ReaderUpdateController> readerUpdateControllerProvider;

  private final Provider<ReaderInfoController> readerInfoControllerProvider;

  private final Provider<ApplicationInformation> applicationInformationProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  private final Provider<ConnectAndUpdateStateMachine> connectAndUpdateStateMachineProvider;

  // PaymentCollectionCoordinatorWrapper has no import, so it resolves to a class in this same
  // adapter package. It is the only dependency declared alongside BbposBluetoothAdapter.
  private final Provider<PaymentCollectionCoordinatorWrapper> paymentCollectionWrapperProvider;

  private final Provider<ProxyResourceRepository> resourceRepositoryProvider;

  // The device controller wrapper, the payment collection listener and the listener registry all
  // come from the com.stripe.core.bbpos.hardware packages. They are still separate providers, so
  // nothing here forces the listener to be the one the registry holds.
  private final Provider<DeviceControllerWrapper> deviceControllerProvider;

  // The Android platform BluetoothAdapter arrives through injection like every other dependency.
  // The adapter therefore receives whichever instance or value the graph binds for this type, and
  // this class adds no check on it.
  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  // The four type arguments must match the bound logger type exactly. A logger typed with other
  // domain, scope or builder classes is a different binding and will not satisfy this one.
  private final Provider<HealthLogger<ConnectivityDomain, ConnectivityDomain.Builder, BluetoothScope, BluetoothScope.Builder>> connectivityHealthLoggerProvider;

  private final Provider<BbposPaymentCollectionListener> deviceListenerProvider;

  private final Provider<DeviceListenerRegistry> deviceListenerRegistryProvider;

  // The domestic debit AIDs parser is the twenty-eighth argument. It is resolved after the
  // listener registry and before the device name repository, near the end of each get().
  private final Provider<DomesticDebitAidsParser> domesticDebitAidsParserProvider;

  // The device name repository is the last of the 29 dependencies, so its provider is only called
  // after all 28 others have returned without throwing.
  private final Provider<BluetoothDeviceNameRepository> bluetoothDeviceNameRepositoryProvider;

  // Only stores the providers and calls none of them, so building the factory never constructs any
  // dependency. Null providers are not rejected here; one fails with a NullPointerException only
  // when get() dereferences it.
  public BbposBluetoothAdapter_Factory(Provider<UpdateClient> updateClientProvider,
      Provider<SessionTokenRepository> sessionTokenRepositoryProvider,
      Provider<Scheduler> schedulerProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<ConnectionManager> connectionManagerProvider,
      Provider<TransactionManager> transactionManagerProvider,
      Provider<UpdateManager> updateManagerProvider,
      Provider<ReactiveConfigurationListener> configListenerProvider,
      Provider<ReactiveReaderStatusListener> readerStatusListenerProvider,
      Provider<ReactiveReaderUpdateListener> updateListenerProvider,
      Provider<UpdateInstaller> updateInstallerProvider,
      Provider<TerminalStatusManager> statusManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<BluetoothBondStateReceiverManager> bluetoothBondStateReceiverProvider,
      Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider,
      Provider<ReaderUpdateController> readerUpdateControllerProvider,
      Provider<ReaderInfoController> readerInfoControllerProvider,
      Provider<ApplicationInformation> applicationInformationProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<ConnectAndUpdateStateMachine> connectAndUpdateStateMachineProvider,
      Provider<PaymentCollectionCoordinatorWrapper> paymentCollectionWrapperProvider,
      Provider<ProxyResourceRepository> resourceRepositoryProvider,
      Provider<DeviceControllerWrapper> deviceControllerProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<HealthLogger<ConnectivityDomain, ConnectivityDomain.Builder, BluetoothScope, BluetoothScope.Builder>> connectivityHealthLoggerProvider,
      Provider<BbposPaymentCollectionListener> deviceListenerProvider,
      Provider<DeviceListenerRegistry> deviceListenerRegistryProvider,
      Provider<DomesticDebitAidsParser> domesticDebitAidsParserProvider,
      Provider<BluetoothDeviceNameRepository> bluetoothDeviceNameRepositoryProvider) {
    // Every field is final and assigned exactly once here. The set of providers therefore cannot
    // change after construction, and the same factory instance can serve any number of get()
    // calls.
    this.updateClientProvider = updateClientProvider;
    this.sessionTokenRepositoryProvider = sessionTokenRepositoryProvider;
    this.schedulerProvider = schedulerProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.connectionManagerProvider = connectionManagerProvider;
    this.transactionManagerProvider = transactionManagerProvider;
    this.updateManagerProvider = updateManagerProvider;
    this.configListenerProvider = configListenerProvider;
    this.readerStatusListenerProvider = readerStatusListenerProvider;
    this.updateListenerProvider = updateListenerProvider;
    this.updateInstallerProvider = updateInstallerProvider;
    this.statusManagerProvider = statusManagerProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.bluetoothBondStateReceiverProvider = bluetoothBondStateReceiverProvider;
    this.featureFlagsRepositoryProvider = featureFlagsRepositoryProvider;
    this.readerUpdateControllerProvider = readerUpdateControllerProvider;
    this.readerInfoControllerProvider = readerInfoControllerProvider;
    this.applicationInformationProvider = applicationInformationProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
    this.connectAndUpdateStateMachineProvider = connectAndUpdateStateMachineProvider;
    this.paymentCollectionWrapperProvider = paymentCollectionWrapperProvider;
    this.resourceRepositoryProvider = resourceRepositoryProvider;
    this.deviceControllerProvider = deviceControllerProvider;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    // Generic type arguments are erased at runtime, so only the compile-time check where this
    // constructor is called keeps a differently typed logger provider out of this field. A
    // provider slipped in through a raw or unchecked cast would be stored without complaint.
    this.connectivityHealthLoggerProvider = connectivityHealthLoggerProvider;
    this.deviceListenerProvider = deviceListenerProvider;
    this.deviceListenerRegistryProvider = deviceListenerRegistryProvider;
    this.domesticDebitAidsParserProvider = domesticDebitAidsParserProvider;
    // After this last assignment the factory holds only these 29 references. It keeps no adapter
    // and no other state, so the result of get() depends only on what these providers return at
    // the time of the call.
    this.bluetoothDeviceNameRepositoryProvider = bluetoothDeviceNameRepositoryProvider;
  }

  // Dagger's Factory interface extends Provider, so this object can be handed to any code that
  // expects a Provider<BbposBluetoothAdapter>. Such callers get the per-call behaviour described
  // below.
  @Override
  public BbposBluetoothAdapter get() {
    // Every call resolves all 29 providers again and returns a new adapter. Nothing is cached
    // here, so whether two adapters share a collaborator depends only on how each provider's
    // binding is scoped. Providers are resolved left to right, so if one throws, the ones before
    // it have already been resolved and no adapter is returned.
    return newInstance(updateClientProvider.get(), sessionTokenRepositoryProvider.get(), schedulerProvider.get(), dispatcherProvider.get(), connectionManagerProvider.get(), transactionManagerProvider.get(), updateManagerProvider.get(), configListenerProvider.get(), readerStatusListenerProvider.get(), updateListenerProvider.get(), updateInstallerProvider.get(), statusManagerProvider.get(), settingsRepositoryProvider.get(), bluetoothBondStateReceiverProvider.get(), featureFlagsRepositoryProvider.get(), readerUpdateControllerProvider.get(), readerInfoControllerProvider.get(), applicationInformationProvider.get(), transactionRepositoryProvider.get(), connectAndUpdateStateMachineProvider.get(), paymentCollectionWrapperProvider.get(), resourceRepositoryProvider.get(), deviceControllerProvider.get(), bluetoothAdapterProvider.get(), connectivityHealthLoggerProvider.get(), deviceListenerProvider.get(), deviceListenerRegistryProvider.get(), domesticDebitAidsParserProvider.get(), bluetoothDeviceNameRepositoryProvider.get());
  }

  // Static equivalent of the constructor, taking the same providers in the same order. It adds no
  // checks and resolves nothing.
  public static BbposBluetoothAdapter_Factory create(Provider<UpdateClient> updateClientProvider,
      Provider<SessionTokenRepository> sessionTokenRepositoryProvider,
      Provider<Scheduler> schedulerProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<ConnectionManager> connectionManagerProvider,
      Provider<TransactionManager> transactionManagerProvider,
      Provider<UpdateManager> updateManagerProvider,
      Provider<ReactiveConfigurationListener> configListenerProvider,
      Provider<ReactiveReaderStatusListener> readerStatusListenerProvider,
      Provider<ReactiveReaderUpdateListener> updateListenerProvider,
      Provider<UpdateInstaller> updateInstallerProvider,
      Provider<TerminalStatusManager> statusManagerProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<BluetoothBondStateReceiverManager> bluetoothBondStateReceiverProvider,
      Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider,
      Provider<ReaderUpdateController> readerUpdateControllerProvider,
      Provider<ReaderInfoController> readerInfoControllerProvider,
      Provider<ApplicationInformation> applicationInformationProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<ConnectAndUpdateStateMachine> connectAndUpdateStateMachineProvider,
      Provider<PaymentCollectionCoordinatorWrapper> paymentCollectionWrapperProvider,
      Provider<ProxyResourceRepository> resourceRepositoryProvider,
      Provider<DeviceControllerWrapper> deviceControllerProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<HealthLogger<ConnectivityDomain, ConnectivityDomain.Builder, BluetoothScope, BluetoothScope.Builder>> connectivityHealthLoggerProvider,
      Provider<BbposPaymentCollectionListener> deviceListenerProvider,
      Provider<DeviceListenerRegistry> deviceListenerRegistryProvider,
      Provider<DomesticDebitAidsParser> domesticDebitAidsParserProvider,
      Provider<BluetoothDeviceNameRepository> bluetoothDeviceNameRepositoryProvider) {
    // The arguments are forwarded unchanged and in the same order. Two create() calls with the
    // same providers give two distinct factories that share those providers, and neither call
    // resolves a provider or builds an adapter.
    return new BbposBluetoothAdapter_Factory(updateClientProvider, sessionTokenRepositoryProvider, schedulerProvider, dispatcherProvider, connectionManagerProvider, transactionManagerProvider, updateManagerProvider, configListenerProvider, readerStatusListenerProvider, updateListenerProvider, updateInstallerProvider, statusManagerProvider, settingsRepositoryProvider, bluetoothBondStateReceiverProvider, featureFlagsRepositoryProvider, readerUpdateControllerProvider, readerInfoControllerProvider, applicationInformationProvider, transactionRepositoryProvider, connectAndUpdateStateMachineProvider, paymentCollectionWrapperProvider, resourceRepositoryProvider, deviceControllerProvider, bluetoothAdapterProvider, connectivityHealthLoggerProvider, deviceListenerProvider, deviceListenerRegistryProvider, domesticDebitAidsParserProvider, bluetoothDeviceNameRepositoryProvider);
  }

  // Builds an adapter directly from ready instances, skipping the providers. get() funnels through
  // here, so this is the single place where the providers' values are handed to the adapter
  // constructor.
  public static BbposBluetoothAdapter newInstance(UpdateClient updateClient,
      SessionTokenRepository sessionTokenRepository, Scheduler scheduler,
      CoroutineDispatcher dispatcher, ConnectionManager connectionManager,
      TransactionManager transactionManager, UpdateManager updateManager,
      ReactiveConfigurationListener configListener, ReactiveReaderStatusListener readerStatusListener,
      ReactiveReaderUpdateListener updateListener, UpdateInstaller updateInstaller,
      TerminalStatusManager statusManager, SettingsRepository settingsRepository,
      BluetoothBondStateReceiverManager bluetoothBondStateReceiver,
      FeatureFlagsRepository featureFlagsRepository, ReaderUpdateController readerUpdateController,
      ReaderInfoController readerInfoController, ApplicationInformation applicationInformation,
      TransactionRepository transactionRepository,
      ConnectAndUpdateStateMachine connectAndUpdateStateMachine,
      PaymentCollectionCoordinatorWrapper paymentCollectionWrapper,
      ProxyResourceRepository resourceRepository, DeviceControllerWrapper deviceController,
      BluetoothAdapter bluetoothAdapter,
      HealthLogger<ConnectivityDomain, ConnectivityDomain.Builder, BluetoothScope, BluetoothScope.Builder> connectivityHealthLogger,
      BbposPaymentCollectionListener deviceListener, DeviceListenerRegistry deviceListenerRegistry,
      DomesticDebitAidsParser domesticDebitAidsParser,
      BluetoothDeviceNameRepository bluetoothDeviceNameRepository) {
    // Arguments reach the adapter constructor by position and must stay in the order of its
    // parameter list. Each parameter has a distinct type, so a reorder that mismatches types fails
    // to compile. Adding or removing a dependency still means changing the constructor, this call,
    // get(), create() and the factory constructor together.
    return new BbposBluetoothAdapter(updateClient, sessionTokenRepository, scheduler, dispatcher, connectionManager, transactionManager, updateManager, configListener, readerStatusListener, updateListener, updateInstaller, statusManager, settingsRepository, bluetoothBondStateReceiver, featureFlagsRepository, readerUpdateController, readerInfoController, applicationInformation, transactionRepository, connectAndUpdateStateMachine, paymentCollectionWrapper, resourceRepository, deviceController, bluetoothAdapter, connectivityHealthLogger, deviceListener, deviceListenerRegistry, domesticDebitAidsParser, bluetoothDeviceNameRepository);
  }
}
