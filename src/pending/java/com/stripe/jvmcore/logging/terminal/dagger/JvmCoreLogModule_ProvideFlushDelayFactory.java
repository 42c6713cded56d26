/*
 * Supplies the log flush delay from JvmCoreLogModule.INSTANCE as a Long; create() returns one
 * shared factory from InstanceHolder.
 */
package com.stripe.jvmcore.logging.terminal.dagger;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class JvmCoreLogModule_ProvideFlushDelayFactory implements Factory<Long> {
  @Override
  public Long get() {
    // provideFlushDelay returns a primitive long, which is autoboxed to Long here; there is no
    // null check because a primitive cannot be null.
    return provideFlushDelay();
  }

  public static JvmCoreLogModule_ProvideFlushDelayFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static long provideFlushDelay() {
    return JvmCoreLogModule.INSTANCE.provideFlushDelay();
  }

  public static final class InstanceHolder {
    private static final JvmCoreLogModule_ProvideFlushDelayFactory INSTANCE = new JvmCoreLogModule_ProvideFlushDelayFactory();

    private InstanceHolder() {}
  }
}
