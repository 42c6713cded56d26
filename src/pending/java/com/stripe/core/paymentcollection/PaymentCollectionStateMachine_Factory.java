/*
 * Builds PaymentCollectionStateMachine objects from five providers. The constructor and create
 * only store the providers. get resolves all five on each call and passes the values to
 * newInstance, which calls the state machine constructor. Its product is the type that the context
 * factory's Provider<PaymentCollectionStateMachine> supplies, so a fresh context can cause a call
 * to this path.
 */
package com.stripe.core.paymentcollection;

import com.stripe.core.paymentcollection.manualentry.ManualEntryStateMachine;
import com.stripe.core.paymentcollection.metrics.EventLoggers;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PaymentCollectionStateMachine_Factory implements Factory<PaymentCollectionStateMachine> {
  private final Provider<PaymentCollectionEventDelegate> eventDelegateProvider;

  private final Provider<EventLoggers> eventLoggersProvider;

  private final Provider<CoroutineDispatcher> coroutineDispatcherProvider;

  /**
   * Unlike the coordinator's flag providers, this one is resolved inside get and passed on as a
   * primitive boolean. Its value is therefore fixed for the life of each state machine. A null
   * from this provider would throw NullPointerException when unboxed.
   */
  private final Provider<Boolean> motoTransactionsEnabledProvider;

  private final Provider<ManualEntryStateMachine> manualEntryStateMachineProvider;

  public PaymentCollectionStateMachine_Factory(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider,
      Provider<EventLoggers> eventLoggersProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider,
      Provider<Boolean> motoTransactionsEnabledProvider,
      Provider<ManualEntryStateMachine> manualEntryStateMachineProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
    this.eventLoggersProvider = eventLoggersProvider;
    this.coroutineDispatcherProvider = coroutineDispatcherProvider;
    this.motoTransactionsEnabledProvider = motoTransactionsEnabledProvider;
    this.manualEntryStateMachineProvider = manualEntryStateMachineProvider;
  }

  @Override
  public PaymentCollectionStateMachine get() {
    // The resolution order is event delegate, loggers, dispatcher, moto flag, then manual entry
    // state machine, and it must match the newInstance and constructor parameter order.
    return newInstance(eventDelegateProvider.get(), eventLoggersProvider.get(), coroutineDispatcherProvider.get(), motoTransactionsEnabledProvider.get(), manualEntryStateMachineProvider.get());
  }

  public static PaymentCollectionStateMachine_Factory create(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider,
      Provider<EventLoggers> eventLoggersProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider,
      Provider<Boolean> motoTransactionsEnabledProvider,
      Provider<ManualEntryStateMachine> manualEntryStateMachineProvider) {
    return new PaymentCollectionStateMachine_Factory(eventDelegateProvider, eventLoggersProvider, coroutineDispatcherProvider, motoTransactionsEnabledProvider, manualEntryStateMachineProvider);
  }

  /**
   * Takes the moto flag as a primitive boolean, so callers using this path directly must supply a
   * concrete value.
   */
  public static PaymentCollectionStateMachine newInstance(
      PaymentCollectionEventDelegate eventDelegate, EventLoggers eventLoggers,
      CoroutineDispatcher coroutineDispatcher, boolean motoTransactionsEnabled,
      ManualEntryStateMachine manualEntryStateMachine) {
    return new PaymentCollectionStateMachine(eventDelegate, eventLoggers, coroutineDispatcher, motoTransactionsEnabled, manualEntryStateMachine);
  }
}
