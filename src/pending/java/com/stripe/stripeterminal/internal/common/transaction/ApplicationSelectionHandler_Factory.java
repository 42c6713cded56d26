/*
 * Supplies ApplicationSelectionHandler objects to Dagger: get delegates to newInstance, which
 * constructs a new handler on every call, while create shares a single factory that has no fields.
 */
package com.stripe.stripeterminal.internal.common.transaction;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ApplicationSelectionHandler_Factory implements Factory<ApplicationSelectionHandler> {
  @Override
  public ApplicationSelectionHandler get() {
    return newInstance();
  }

  public static ApplicationSelectionHandler_Factory create() {
    // Reading INSTANCE starts InstanceHolder's class initialization on first use, which the JVM
    // runs only once even when threads race.
    return InstanceHolder.INSTANCE;
  }

  public static ApplicationSelectionHandler newInstance() {
    return new ApplicationSelectionHandler();
  }

  public static final class InstanceHolder {
    private static final ApplicationSelectionHandler_Factory INSTANCE = new ApplicationSelectionHandler_Factory();

    private InstanceHolder() {}
  }
}
