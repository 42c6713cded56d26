/*
 * Supplies the Boolean value of the ApplicationSelectionInQuickChip flag. get() pulls a
 * FeatureFlagsRepository from the injected provider and hands it, along with the FeatureFlagModule
 * instance given at construction, to the static method. That method asks the module to evaluate
 * the flag. The result is a primitive boolean, so no null check is applied.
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
public final class FeatureFlagModule_ProvidesApplicationSelectionInQuickChipEnabledFeatureFlagFactory implements Factory<Boolean> {
  /**
   * Kept as an instance rather than a singleton; get() calls a method on it, so a null module
   * fails only when get() runs, not at construction.
   */
  private final FeatureFlagModule module;

  private final Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider;

  public FeatureFlagModule_ProvidesApplicationSelectionInQuickChipEnabledFeatureFlagFactory(
      FeatureFlagModule module,
      Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider) {
    this.module = module;
    this.featureFlagsRepositoryProvider = featureFlagsRepositoryProvider;
  }

  @Override
  public Boolean get() {
    // The primitive boolean is autoboxed to Boolean here. The repository is fetched and the flag
    // re-evaluated on every call, since nothing caches the result.
    return providesApplicationSelectionInQuickChipEnabledFeatureFlag(module, featureFlagsRepositoryProvider.get());
  }

  public static FeatureFlagModule_ProvidesApplicationSelectionInQuickChipEnabledFeatureFlagFactory create(
      FeatureFlagModule module,
      Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider) {
    return new FeatureFlagModule_ProvidesApplicationSelectionInQuickChipEnabledFeatureFlagFactory(module, featureFlagsRepositoryProvider);
  }

  /**
   * Takes the module explicitly so it works without a factory object.
   */
  public static boolean providesApplicationSelectionInQuickChipEnabledFeatureFlag(
      FeatureFlagModule instance, FeatureFlagsRepository featureFlagsRepository) {
    return instance.providesApplicationSelectionInQuickChipEnabledFeatureFlag(featureFlagsRepository);
  }
}
