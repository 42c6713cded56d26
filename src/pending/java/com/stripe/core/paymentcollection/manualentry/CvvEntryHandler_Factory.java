/*
 * Supplies CvvEntryHandler objects to Dagger: get resolves the stored
 * PaymentCollectionEventDelegate provider and passes the result to newInstance, which alone calls
 * the handler's constructor. create is the static route for wrapping a provider in a factory.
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
public final class CvvEntryHandler_Factory implements Factory<CvvEntryHandler> {
  private final Provider<PaymentCollectionEventDelegate> eventDelegateProvider;

  public CvvEntryHandler_Factory(Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
  }

  @Override
  public CvvEntryHandler get() {
    // No instance is kept between calls; each get constructs a fresh handler around whatever
    // delegate the provider yields.
    return newInstance(eventDelegateProvider.get());
  }

  public static CvvEntryHandler_Factory create(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    return new CvvEntryHandler_Factory(eventDelegateProvider);
  }

  public static CvvEntryHandler newInstance(PaymentCollectionEventDelegate eventDelegate) {
    return new CvvEntryHandler(eventDelegate);
  }
}
