/*
 * Builds DisconnectHandler objects from a ReaderController provider held by the factory. Every get
 * call fetches a controller from that provider and constructs a new handler through newInstance.
 * newInstance can also be called directly with a controller.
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
public final class DisconnectHandler_Factory implements Factory<DisconnectHandler> {
  /**
   * Stored unresolved, so the controller is fetched once per handler rather than once when the
   * factory is created.
   */
  private final Provider<ReaderController> readerControllerProvider;

  public DisconnectHandler_Factory(Provider<ReaderController> readerControllerProvider) {
    this.readerControllerProvider = readerControllerProvider;
  }

  @Override
  public DisconnectHandler get() {
    return newInstance(readerControllerProvider.get());
  }

  public static DisconnectHandler_Factory create(
      Provider<ReaderController> readerControllerProvider) {
    return new DisconnectHandler_Factory(readerControllerProvider);
  }

  public static DisconnectHandler newInstance(ReaderController readerController) {
    return new DisconnectHandler(readerController);
  }
}
