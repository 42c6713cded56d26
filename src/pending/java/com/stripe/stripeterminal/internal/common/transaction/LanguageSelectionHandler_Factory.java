/*
 * Supplies LanguageSelectionHandler objects, which have no dependencies: get and newInstance both
 * construct a new handler, and create returns one factory shared through a holder class.
 */
package com.stripe.stripeterminal.internal.common.transaction;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class LanguageSelectionHandler_Factory implements Factory<LanguageSelectionHandler> {
  @Override
  public LanguageSelectionHandler get() {
    return newInstance();
  }

  public static LanguageSelectionHandler_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LanguageSelectionHandler newInstance() {
    return new LanguageSelectionHandler();
  }

  public static final class InstanceHolder {
    /**
     * Initialized once, on the first read from create; later calls reuse it.
     */
    private static final LanguageSelectionHandler_Factory INSTANCE = new LanguageSelectionHandler_Factory();

    private InstanceHolder() {}
  }
}
