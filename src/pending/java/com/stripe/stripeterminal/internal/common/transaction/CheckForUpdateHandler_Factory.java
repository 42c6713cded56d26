/*
 * Produces CheckForUpdateHandler objects that depend on a ReaderConfigurationUpdateController. The
 * factory keeps only the provider, not the controller itself. It resolves that provider anew on
 * each get call before handing the result to newInstance, so every handler gets whatever
 * controller the provider returns at the moment the handler is built.
 */
package com.stripe.stripeterminal.internal.common.transaction;

import com.stripe.core.hardware.updates.ReaderConfigurationUpdateController;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class CheckForUpdateHandler_Factory implements Factory<CheckForUpdateHandler> {
  private final Provider<ReaderConfigurationUpdateController> readerConfigurationUpdateControllerProvider;

  public CheckForUpdateHandler_Factory(
      Provider<ReaderConfigurationUpdateController> readerConfigurationUpdateControllerProvider) {
    this.readerConfigurationUpdateControllerProvider = readerConfigurationUpdateControllerProvider;
  }

  @Override
  public CheckForUpdateHandler get() {
    return newInstance(readerConfigurationUpdateControllerProvider.get());
  }

  public static CheckForUpdateHandler_Factory create(
      Provider<ReaderConfigurationUpdateController> readerConfigurationUpdateControllerProvider) {
    return new CheckForUpdateHandler_Factory(readerConfigurationUpdateControllerProvider);
  }

  /**
   * Direct construction path that bypasses the provider; the caller supplies the controller
   * itself.
   */
  public static CheckForUpdateHandler newInstance(
      ReaderConfigurationUpdateController readerConfigurationUpdateController) {
    return new CheckForUpdateHandler(readerConfigurationUpdateController);
  }
}
