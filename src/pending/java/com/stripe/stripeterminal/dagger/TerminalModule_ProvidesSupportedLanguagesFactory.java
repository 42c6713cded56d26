/*
 * Supplies the list of supported language strings by calling
 * TerminalModule.providesSupportedLanguages. The module is its only dependency, and the module's
 * result goes to callers after a null check.
 */
package com.stripe.stripeterminal.dagger;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.List;

import dagger.internal.Preconditions;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class TerminalModule_ProvidesSupportedLanguagesFactory implements Factory<List<String>> {
  private final TerminalModule module;

  public TerminalModule_ProvidesSupportedLanguagesFactory(TerminalModule module) {
    this.module = module;
  }

  @Override
  public List<String> get() {
    return providesSupportedLanguages(module);
  }

  public static TerminalModule_ProvidesSupportedLanguagesFactory create(TerminalModule module) {
    return new TerminalModule_ProvidesSupportedLanguagesFactory(module);
  }

  public static List<String> providesSupportedLanguages(TerminalModule instance) {
    // A null list from the module raises a NullPointerException here. A non-null list is returned
    // exactly as the module gave it.
    return Preconditions.checkNotNullFromProvides(instance.providesSupportedLanguages());
  }
}
