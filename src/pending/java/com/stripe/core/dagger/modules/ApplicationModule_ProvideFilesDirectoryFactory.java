package com.stripe.core.dagger.modules;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.io.File;

import dagger.internal.Preconditions;

/**
 * A {@link Factory} for instances of {@link
 * java.io.File}, suitable for injection using Dagger.
 *
 * <p>Use the {@link #provideFilesDirectory(ApplicationModule)} method to obtain instances.
 */
@QualifierMetadata
@ScopeMetadata
@DaggerGenerated
public final class ApplicationModule_ProvideFilesDirectoryFactory implements Factory<File> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideFilesDirectoryFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public File get() {
    // Every get() reaches the module anew; this factory keeps no copy of any File it returned
    // before.
    return provideFilesDirectory(module);
  }

  public static ApplicationModule_ProvideFilesDirectoryFactory create(
      ApplicationModule module) {
    return new ApplicationModule_ProvideFilesDirectoryFactory(module);
  }

  /**
   * Proxies {@link ApplicationModule#provideFilesDirectory()}.
   */
  public static File provideFilesDirectory(ApplicationModule instance) {
    // The cast gives the value returned by Preconditions.checkNotNullFromProvides back its File type.
    return (File) Preconditions.checkNotNullFromProvides(instance.provideFilesDirectory());
  }
}
