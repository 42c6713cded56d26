/*
 * Supplies Terminal objects by passing a TerminalSession from its provider into
 * TerminalModule.provideTerminal and rejecting a null result. get() serves the graph, create()
 * builds the factory from a module and a session provider, and the static provideTerminal lets a
 * caller that already holds a session skip the provider.
 */
package com.stripe.stripeterminal.dagger;

import com.stripe.stripeterminal.Terminal;
import com.stripe.stripeterminal.internal.common.terminalsession.TerminalSession;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import dagger.internal.Preconditions;

/**
 * Delegates to TerminalModule.provideTerminal, resolving a TerminalSession on every get().
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class TerminalModule_ProvideTerminalFactory implements Factory<Terminal> {
  /**
   * Stored once at construction, so every get() calls this same module object.
   */
  private final TerminalModule module;

  private final Provider<TerminalSession> terminalSessionProvider;

  public TerminalModule_ProvideTerminalFactory(TerminalModule module,
      Provider<TerminalSession> terminalSessionProvider) {
    this.module = module;
    this.terminalSessionProvider = terminalSessionProvider;
  }

  @Override
  public Terminal get() {
    // The session is resolved before the module runs, so if that provider throws, provideTerminal
    // is never reached.
    return provideTerminal(module, terminalSessionProvider.get());
  }

  public static TerminalModule_ProvideTerminalFactory create(TerminalModule module,
      Provider<TerminalSession> terminalSessionProvider) {
    return new TerminalModule_ProvideTerminalFactory(module, terminalSessionProvider);
  }

  public static Terminal provideTerminal(TerminalModule instance, TerminalSession terminalSession) {
    // The module's result passes through Preconditions.checkNotNullFromProvides before it is
    // returned. Nothing is cached, so repeated calls invoke the module again.
    return Preconditions.checkNotNullFromProvides(instance.provideTerminal(terminalSession));
  }
}
