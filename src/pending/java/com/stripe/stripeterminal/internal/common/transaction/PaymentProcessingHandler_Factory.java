/*
 * Supplies PaymentProcessingHandler objects, which need no arguments: newInstance constructs one,
 * get delegates to it, and create hands out a single factory.
 */
package com.stripe.stripeterminal.internal.common.transaction;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PaymentProcessingHandler_Factory implements Factory<PaymentProcessingHandler> {
  @Override
  public PaymentProcessingHandler get() {
    return newInstance();
  }

  public static PaymentProcessingHandler_Factory create() {
    // The factory has no fields, so one lazily created instance serves every caller.
    return InstanceHolder.INSTANCE;
  }

  public static PaymentProcessingHandler newInstance() {
    return new PaymentProcessingHandler();
  }

  public static final class InstanceHolder {
    private static final PaymentProcessingHandler_Factory INSTANCE = new PaymentProcessingHandler_Factory();

    private InstanceHolder() {}
  }
}
