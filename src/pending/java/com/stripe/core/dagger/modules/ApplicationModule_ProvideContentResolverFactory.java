package com.stripe.core.dagger.modules;

import android.content.ContentResolver;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import dagger.internal.Preconditions;

/**
 * A {@link Factory} for instances of {@link
 * android.content.ContentResolver}, suitable for injection using Dagger.
 *
 * <p>Use the {@link #provideContentResolver(ApplicationModule)} method to obtain instances.
 */
@QualifierMetadata
@ScopeMetadata
@DaggerGenerated
public final class ApplicationModule_ProvideContentResolverFactory
    implements Factory<ContentResolver> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideContentResolverFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public ContentResolver get() {
    // No caching here: every get() calls the module method again, so whether callers share one
    // resolver is decided by the module.
    return provideContentResolver(module);
  }

  public static ApplicationModule_ProvideContentResolverFactory create(
      ApplicationModule module) {
    return new ApplicationModule_ProvideContentResolverFactory(module);
  }

  /**
   * Proxies {@link ApplicationModule#provideContentResolver()}.
   */
  public static ContentResolver provideContentResolver(ApplicationModule instance) {
    // The cast gives the value returned by Preconditions.checkNotNullFromProvides back its ContentResolver type.
    return (ContentResolver) Preconditions.checkNotNullFromProvides(instance.provideContentResolver());
  }
}
