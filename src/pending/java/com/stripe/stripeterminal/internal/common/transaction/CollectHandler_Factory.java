/*
 * Creates CollectHandler objects around a ReaderController taken from a stored provider. Each get
 * call queries the provider and builds a new handler; whether handlers share one controller
 * depends on how that provider is bound.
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
public final class CollectHandler_Factory implements Factory<CollectHandler> {
  private final Provider<ReaderController> readerControllerProvider;

  public CollectHandler_Factory(Provider<ReaderController> readerControllerProvider) {
    this.readerControllerProvider = readerControllerProvider;
  }

  @Override
  public CollectHandler get() {
    return newInstance(readerControllerProvider.get());
  }

  public static CollectHandler_Factory create(
      Provider<ReaderController> readerControllerProvider) {
    // Returns a new factory on each call rather than a shared one, since the factory wraps the
    // given provider.
    return new CollectHandler_Factory(readerControllerProvider);
  }

  public static CollectHandler newInstance(ReaderController readerController) {
    return new CollectHandler(readerController);
  }
}
