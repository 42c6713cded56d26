/*
 * Builds PaymentCompleteHandler objects that receive a ReaderStatusListener. The factory stores
 * the listener's provider. Each get call resolves it and builds a new handler through newInstance,
 * so the listener is looked up once per handler rather than once overall.
 */
package com.stripe.stripeterminal.internal.common.transaction;

import com.stripe.core.hardware.status.ReaderStatusListener;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PaymentCompleteHandler_Factory implements Factory<PaymentCompleteHandler> {
  private final Provider<ReaderStatusListener> statusListenerProvider;

  public PaymentCompleteHandler_Factory(Provider<ReaderStatusListener> statusListenerProvider) {
    this.statusListenerProvider = statusListenerProvider;
  }

  @Override
  public PaymentCompleteHandler get() {
    return newInstance(statusListenerProvider.get());
  }

  public static PaymentCompleteHandler_Factory create(
      Provider<ReaderStatusListener> statusListenerProvider) {
    return new PaymentCompleteHandler_Factory(statusListenerProvider);
  }

  public static PaymentCompleteHandler newInstance(ReaderStatusListener statusListener) {
    // The listener is passed straight to the constructor; no other setup happens here.
    return new PaymentCompleteHandler(statusListener);
  }
}
