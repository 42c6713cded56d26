/*
 * Supplies the Boolean value of the ConnectAndCollectForMPos flag. get() combines the
 * FeatureFlagModule held since construction with a FeatureFlagsRepository fetched from the
 * provider. It passes both to a static method that asks the module for the flag. The primitive
 * result is boxed on return and is not null-checked.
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
public final class FeatureFlagModule_ProvidesConnectAndCollectForMPosFeatureFlagFactory implements Factory<Boolean> {
  private final FeatureFlagModule module;

  /**
   * Only read inside get(), so building this factory does not yet require a repository instance.
   */
  private final Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider;

  public FeatureFlagModule_ProvidesConnectAndCollectForMPosFeatureFlagFactory(
      FeatureFlagModule module,
      Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider) {
    this.module = module;
    this.featureFlagsRepositoryProvider = featureFlagsRepositoryProvider;
  }

  @Override
  public Boolean get() {
    // Each call fetches the repository anew and re-asks the module; no earlier answer is reused.
    return providesConnectAndCollectForMPosFeatureFlag(module, featureFlagsRepositoryProvider.get());
  }

  /**
   * Equivalent to calling the constructor directly; it only wraps that call.
   */
  public static FeatureFlagModule_ProvidesConnectAndCollectForMPosFeatureFlagFactory create(
      FeatureFlagModule module,
      Provider<FeatureFlagsRepository> featureFlagsRepositoryProvider) {
    return new FeatureFlagModule_ProvidesConnectAndCollectForMPosFeatureFlagFactory(module, featureFlagsRepositoryProvider);
  }

  public static boolean providesConnectAndCollectForMPosFeatureFlag(FeatureFlagModule instance,
      FeatureFlagsRepository featureFlagsRepository) {
    // The answer comes entirely from the module method applied to the given repository.
    return instance.providesConnectAndCollectForMPosFeatureFlag(featureFlagsRepository);
  }
}
