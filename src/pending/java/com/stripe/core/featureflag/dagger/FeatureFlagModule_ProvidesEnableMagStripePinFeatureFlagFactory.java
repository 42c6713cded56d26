/*
 * Supplies the Boolean value of the EnableMagStripePin flag. get() reads a FeatureFlagsRepository
 * from the provider and passes it, with the constructor-supplied FeatureFlagModule, to the static
 * method. That method returns the module's answer. Because the static method yields a primitive
 * boolean, get() boxes it and no null check is involved.
 */
package com.stripe.core.featureflag.dagger;

import com.stripe.jvmcore.featureflag.FeatureFlagsRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class FeatureFlagModule_ProvidesEnableMagStripePinFeatureFlagFactory implements Factory<Boolean> {
  private final FeatureFlagModule module;

  /**
   * Read on every get() call, so the factory holds a provider and never a fixed repository.
   */
  private final Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider;

  public FeatureFlagModule_ProvidesEnableMagStripePinFeatureFlagFactory(FeatureFlagModule module,
      Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider) {
    this.module = module;
    this.featureFlagsRepositoryProvider = featureFlagsRepositoryProvider;
  }

  @Override
  public Boolean get() {
    // The flag is recomputed on each call; callers wanting a stable value must keep the first
    // result themselves.
    return providesEnableMagStripePinFeatureFlag(module, featureFlagsRepositoryProvider.get());
  }

  public static FeatureFlagModule_ProvidesEnableMagStripePinFeatureFlagFactory create(
      FeatureFlagModule module,
      Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider) {
    return new FeatureFlagModule_ProvidesEnableMagStripePinFeatureFlagFactory(module, featureFlagsRepositoryProvider);
  }

  /**
   * Callable without a factory instance by passing the module and repository directly.
   */
  public static boolean providesEnableMagStripePinFeatureFlag(FeatureFlagModule instance,
      FeatureFlagsRepository featureFlagsRepository) {
    return instance.providesEnableMagStripePinFeatureFlag(featureFlagsRepository);
  }
}
