/*
 * Creates CollectPaymentPresentHandler objects for Dagger. The constructor stores a
 * ReaderController provider. get pulls a controller from it on every call and passes it to
 * newInstance, which builds a new handler.
 */
package com.stripe.stripeterminal.internal.common.transaction;

import com.stripe.core.hardware.ReaderController;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class CollectPaymentPresentHandler_Factory implements Factory<CollectPaymentPresentHandler> {
  private final Provider<ReaderController> readerControllerProvider;

  public CollectPaymentPresentHandler_Factory(Provider<ReaderController> readerControllerProvider) {
    this.readerControllerProvider = readerControllerProvider;
  }

  @Override
  public CollectPaymentPresentHandler get() {
    // The provider is queried here rather than at construction, so the controller is resolved
    // lazily, only when a handler is requested.
    return newInstance(readerControllerProvider.get());
  }

  public static CollectPaymentPresentHandler_Factory create(
      Provider<ReaderController> readerControllerProvider) {
    return new CollectPaymentPresentHandler_Factory(readerControllerProvider);
  }

  public static CollectPaymentPresentHandler newInstance(ReaderController readerController) {
    return new CollectPaymentPresentHandler(readerController);
  }
}
