/*
 * Supplies ConfigureReaderHandler objects to Dagger: the factory keeps a provider of
 * PaymentCollectionEventDelegate, and get asks that provider for a delegate and passes it to
 * newInstance, which is the only place the handler's constructor is called. create is the static
 * way to wrap a provider in a factory.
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
public final class ConfigureReaderHandler_Factory implements Factory<ConfigureReaderHandler> {
  private final Provider<PaymentCollectionEventDelegate> eventDelegateProvider;

  public ConfigureReaderHandler_Factory(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
  }

  @Override
  public ConfigureReaderHandler get() {
    // Each call builds a new handler; whether handlers share a delegate depends only on what the
    // provider returns.
    return newInstance(eventDelegateProvider.get());
  }

  public static ConfigureReaderHandler_Factory create(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    return new ConfigureReaderHandler_Factory(eventDelegateProvider);
  }

  public static ConfigureReaderHandler newInstance(
      PaymentCollectionEventDelegate eventDelegate) {
    return new ConfigureReaderHandler(eventDelegate);
  }
}
