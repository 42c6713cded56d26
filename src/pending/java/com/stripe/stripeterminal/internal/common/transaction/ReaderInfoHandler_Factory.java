/*
 * Creates ReaderInfoHandler objects around a ReaderController. The factory keeps the controller's
 * provider and queries it on every get call. Each of those calls constructs a new handler through
 * newInstance.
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
public final class ReaderInfoHandler_Factory implements Factory<ReaderInfoHandler> {
  private final Provider<ReaderController> readerControllerProvider;

  public ReaderInfoHandler_Factory(Provider<ReaderController> readerControllerProvider) {
    this.readerControllerProvider = readerControllerProvider;
  }

  @Override
  public ReaderInfoHandler get() {
    return newInstance(readerControllerProvider.get());
  }

  /**
   * Wraps the given provider in a new factory on each call; nothing is shared between factories.
   */
  public static ReaderInfoHandler_Factory create(
      Provider<ReaderController> readerControllerProvider) {
    return new ReaderInfoHandler_Factory(readerControllerProvider);
  }

  public static ReaderInfoHandler newInstance(ReaderController readerController) {
    return new ReaderInfoHandler(readerController);
  }
}
