/*
 * Supplies the DefaultActiveLocationConfigRepository that ActiveLocationConfigModule.Companion
 * produces, and holds no state of its own. create() hands out one shared factory object from
 * InstanceHolder. Both get() and the static provide method route to the Companion call and fail if
 * it yields null.
 */
package com.stripe.jvmcore.device.dagger;

import com.stripe.jvmcore.device.DefaultActiveLocationConfigRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import dagger.internal.Preconditions;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ActiveLocationConfigModule_Companion_ProvideDefaultActiveLocationConfigRepository$deviceFactory implements Factory<DefaultActiveLocationConfigRepository> {
  @Override
  public DefaultActiveLocationConfigRepository get() {
    // Delegates to the static method, so every get() repeats the Companion call; whether one
    // repository is reused is up to that call.
    return provideDefaultActiveLocationConfigRepository$device();
  }

  public static ActiveLocationConfigModule_Companion_ProvideDefaultActiveLocationConfigRepository$deviceFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static DefaultActiveLocationConfigRepository provideDefaultActiveLocationConfigRepository$device(
      ) {
    // The Companion result passes through Preconditions.checkNotNullFromProvides and is then cast to the concrete repository type.
    return (DefaultActiveLocationConfigRepository) Preconditions.checkNotNullFromProvides(ActiveLocationConfigModule.Companion.provideDefaultActiveLocationConfigRepository$device());
  }

  /**
   * The JVM initializes this holder class once, on first use, so INSTANCE is built at the first
   * create() call and the same object is returned after that.
   */
  public static final class InstanceHolder {
    private static final ActiveLocationConfigModule_Companion_ProvideDefaultActiveLocationConfigRepository$deviceFactory INSTANCE = new ActiveLocationConfigModule_Companion_ProvideDefaultActiveLocationConfigRepository$deviceFactory();

    private InstanceHolder() {}
  }
}
