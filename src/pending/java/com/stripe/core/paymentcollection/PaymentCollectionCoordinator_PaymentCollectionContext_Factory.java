/*
 * Creates PaymentCollectionContext objects by combining three values chosen at call time
 * (listener, amount, transaction type) with a PaymentCollectionStateMachine supplied by injection.
 * get resolves the state machine provider and forwards everything to newInstance, which calls the
 * context constructor.
 */
package com.stripe.core.paymentcollection;

import com.stripe.core.hardware.paymentcollection.TransactionType;
import com.stripe.jvmcore.currency.Amount;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PaymentCollectionCoordinator_PaymentCollectionContext_Factory {
  private final Provider<PaymentCollectionStateMachine> paymentCollectionStateMachineProvider;

  public PaymentCollectionCoordinator_PaymentCollectionContext_Factory(
      Provider<PaymentCollectionStateMachine> paymentCollectionStateMachineProvider) {
    this.paymentCollectionStateMachineProvider = paymentCollectionStateMachineProvider;
  }

  /**
   * The state machine provider is asked again on every call. Each context therefore gets whatever
   * that provider returns at that moment, which is a separate instance unless the provider is
   * scoped.
   */
  public PaymentCollectionCoordinator.PaymentCollectionContext get(PaymentCollectionListener listener, Amount amount,
      TransactionType transactionType) {
    return newInstance(listener, amount, transactionType, paymentCollectionStateMachineProvider.get());
  }

  public static PaymentCollectionCoordinator_PaymentCollectionContext_Factory create(
      Provider<PaymentCollectionStateMachine> paymentCollectionStateMachineProvider) {
    return new PaymentCollectionCoordinator_PaymentCollectionContext_Factory(paymentCollectionStateMachineProvider);
  }

  /**
   * The listener arrives here under the name userDelegate and is passed as the first constructor
   * argument.
   */
  public static PaymentCollectionCoordinator.PaymentCollectionContext newInstance(PaymentCollectionListener userDelegate,
      Amount amount, TransactionType transactionType,
      PaymentCollectionStateMachine paymentCollectionStateMachine) {
    return new PaymentCollectionCoordinator.PaymentCollectionContext(userDelegate, amount, transactionType, paymentCollectionStateMachine);
  }
}
