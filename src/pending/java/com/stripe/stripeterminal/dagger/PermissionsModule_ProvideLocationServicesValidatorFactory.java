/*
 * Supplies a LocationServicesValidator by calling
 * PermissionsModule.provideLocationServicesValidator with an Android Context. get() resolves the
 * Context from its provider, then calls the static helper, which calls the module and rejects a
 * null result.
 */
package com.stripe.stripeterminal.dagger;

import android.content.Context;

import com.stripe.stripeterminal.internal.common.introspection.LocationServicesValidator;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import dagger.internal.Preconditions;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PermissionsModule_ProvideLocationServicesValidatorFactory implements Factory<LocationServicesValidator> {
  private final PermissionsModule module;

  private final Provider<Context> contextProvider;

  public PermissionsModule_ProvideLocationServicesValidatorFactory(PermissionsModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationServicesValidator get() {
    // The Context is resolved on every call, and the module method also runs on every call.
    return provideLocationServicesValidator(module, contextProvider.get());
  }

  public static PermissionsModule_ProvideLocationServicesValidatorFactory create(
      PermissionsModule module, Provider<Context> contextProvider) {
    return new PermissionsModule_ProvideLocationServicesValidatorFactory(module, contextProvider);
  }

  public static LocationServicesValidator provideLocationServicesValidator(
      PermissionsModule instance, Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so a null
    // validator never reaches an injection site.
    return Preconditions.checkNotNullFromProvides(instance.provideLocationServicesValidator(context));
  }
}
