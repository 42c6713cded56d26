/*
 * Supplies FinishedHandler objects to Dagger by resolving the stored
 * PaymentCollectionEventDelegate provider on each get and passing the delegate to newInstance, the
 * only place the handler is constructed. create wraps a provider in a factory.
 */
package com.stripe.core.paymentcollection.manualentry;

import com.stripe.core.paymentcollection.PaymentCollectionEventDelegate;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FinishedHandler_Factory implements Factory<FinishedHandler> {
  private final Provider<PaymentCollectionEventDelegate> eventDelegateProvider;

  public FinishedHandler_Factory(Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
  }

  @Override
  public FinishedHandler get() {
    // Nothing is cached, so each call runs the provider again and builds a new handler.
    return newInstance(eventDelegateProvider.get());
  }

  public static FinishedHandler_Factory create(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    return new FinishedHandler_Factory(eventDelegateProvider);
  }

  public static FinishedHandler newInstance(PaymentCollectionEventDelegate eventDelegate) {
    return new FinishedHandler(eventDelegate);
  }
}
