/*
 * Builds SessionHandler objects that depend on a ReaderController. create wraps a provider in a
 * factory; each get call resolves that provider and delegates to newInstance for construction.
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
public final class SessionHandler_Factory implements Factory<SessionHandler> {
  /**
   * Kept as a provider so that resolution is deferred until a handler is actually requested.
   */
  private final Provider<ReaderController> readerControllerProvider;

  public SessionHandler_Factory(Provider<ReaderController> readerControllerProvider) {
    this.readerControllerProvider = readerControllerProvider;
  }

  @Override
  public SessionHandler get() {
    return newInstance(readerControllerProvider.get());
  }

  public static SessionHandler_Factory create(
      Provider<ReaderController> readerControllerProvider) {
    return new SessionHandler_Factory(readerControllerProvider);
  }

  public static SessionHandler newInstance(ReaderController readerController) {
    return new SessionHandler(readerController);
  }
}
