/*
 * Supplies EmptyHandler objects to Dagger by taking a PaymentCollectionEventDelegate from the
 * stored provider and passing it to newInstance, the one place the handler is constructed. create
 * wraps a provider in a factory, and newInstance lets callers that already hold a delegate skip
 * the provider.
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
public final class EmptyHandler_Factory implements Factory<EmptyHandler> {
  private final Provider<PaymentCollectionEventDelegate> eventDelegateProvider;

  public EmptyHandler_Factory(Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
  }

  @Override
  public EmptyHandler get() {
    // The delegate is resolved lazily here, not in the constructor, and every call yields a new
    // handler.
    return newInstance(eventDelegateProvider.get());
  }

  public static EmptyHandler_Factory create(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    return new EmptyHandler_Factory(eventDelegateProvider);
  }

  public static EmptyHandler newInstance(PaymentCollectionEventDelegate eventDelegate) {
    return new EmptyHandler(eventDelegate);
  }
}
