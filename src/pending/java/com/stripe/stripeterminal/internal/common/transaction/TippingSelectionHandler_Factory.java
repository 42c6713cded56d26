/*
 * Produces TippingSelectionHandler objects from three dependencies: a reader controller, a
 * transaction repository and a settings repository. The factory stores one provider for each.
 * Every get call resolves all three and passes them to newInstance, which constructs a new
 * handler. Because resolution happens per call, each handler receives whatever the providers
 * return at that moment.
 */
package com.stripe.stripeterminal.internal.common.transaction;

import com.stripe.core.hardware.ReaderController;
import com.stripe.core.transaction.SettingsRepository;
import com.stripe.core.transaction.TransactionRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class TippingSelectionHandler_Factory implements Factory<TippingSelectionHandler> {
  private final Provider<ReaderController> readerControllerProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  public TippingSelectionHandler_Factory(Provider<ReaderController> readerControllerProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.readerControllerProvider = readerControllerProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public TippingSelectionHandler get() {
    // The providers are queried left to right, in the constructor's parameter order: reader
    // controller, transaction repository, settings repository.
    return newInstance(readerControllerProvider.get(), transactionRepositoryProvider.get(), settingsRepositoryProvider.get());
  }

  public static TippingSelectionHandler_Factory create(
      Provider<ReaderController> readerControllerProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new TippingSelectionHandler_Factory(readerControllerProvider, transactionRepositoryProvider, settingsRepositoryProvider);
  }

  public static TippingSelectionHandler newInstance(ReaderController readerController,
      TransactionRepository transactionRepository, SettingsRepository settingsRepository) {
    // Direct path that takes dependencies already resolved; get uses it, and it also works without
    // providers.
    return new TippingSelectionHandler(readerController, transactionRepository, settingsRepository);
  }
}
