/*
 * Supplies the CoroutineDispatcher returned by the providePaymentCollectionDispatcher method on
 * PaymentCollectionModule's INSTANCE. The factory holds no state, so create always returns the
 * single instance kept in InstanceHolder, and get simply delegates to the static provide method.
 */
package com.stripe.core.paymentcollection.dagger;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PaymentCollectionModule_ProvidePaymentCollectionDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return providePaymentCollectionDispatcher();
  }

  public static PaymentCollectionModule_ProvidePaymentCollectionDispatcherFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineDispatcher providePaymentCollectionDispatcher() {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so
    // injected code never receives a null dispatcher. The module method is called on every get, so
    // whether the same dispatcher comes back depends on that method.
    return (CoroutineDispatcher) Preconditions.checkNotNullFromProvides(PaymentCollectionModule.INSTANCE.providePaymentCollectionDispatcher());
  }

  /**
   * Its static field is initialized on first use of InstanceHolder, which gives one shared factory
   * without explicit synchronization here.
   */
  public static final class InstanceHolder {
    private static final PaymentCollectionModule_ProvidePaymentCollectionDispatcherFactory INSTANCE = new PaymentCollectionModule_ProvidePaymentCollectionDispatcherFactory();

    private InstanceHolder() {}
  }
}
