/*
 * Builds ChargeAttemptManager objects, which need no dependencies, so one factory object is shared
 * by every caller of create.
 */
package com.stripe.jvmcore.transaction;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class ChargeAttemptManager_Factory implements Factory<ChargeAttemptManager> {
  @Override
  public ChargeAttemptManager get() {
    return newInstance();
  }

  public static ChargeAttemptManager_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ChargeAttemptManager newInstance() {
    return new ChargeAttemptManager();
  }

  /**
   * Holds that shared factory; the JVM creates INSTANCE once, when create first touches this
   * class, yet each get() still returns a new manager.
   */
  public static final class InstanceHolder {
    private static final ChargeAttemptManager_Factory INSTANCE = new ChargeAttemptManager_Factory();

    private InstanceHolder() {}
  }
}
