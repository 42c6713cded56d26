/*
 * Supplies a ClientDeviceTypeParser to Dagger. get() fetches BuildValues from the injected
 * provider and passes them to the static provideClientDeviceTypeParser. That method delegates to
 * DeviceInfoModule.INSTANCE, and it can also be called directly without a factory instance.
 */
package com.stripe.core.device.dagger;

import com.stripe.core.device.BuildValues;
import com.stripe.core.device.ClientDeviceTypeParser;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import dagger.internal.Preconditions;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DeviceInfoModule_ProvideClientDeviceTypeParserFactory implements Factory<ClientDeviceTypeParser> {
  private final Provider<BuildValues> buildValuesProvider;

  public DeviceInfoModule_ProvideClientDeviceTypeParserFactory(
      Provider<BuildValues> buildValuesProvider) {
    this.buildValuesProvider = buildValuesProvider;
  }

  @Override
  public ClientDeviceTypeParser get() {
    // buildValuesProvider.get() runs on each call and nothing here caches the parser, so every
    // get() builds through the module again.
    return provideClientDeviceTypeParser(buildValuesProvider.get());
  }

  public static DeviceInfoModule_ProvideClientDeviceTypeParserFactory create(
      Provider<BuildValues> buildValuesProvider) {
    return new DeviceInfoModule_ProvideClientDeviceTypeParserFactory(buildValuesProvider);
  }

  public static ClientDeviceTypeParser provideClientDeviceTypeParser(BuildValues buildValues) {
    // A null from the module makes checkNotNullFromProvides throw NullPointerException instead of
    // returning it.
    return (ClientDeviceTypeParser) Preconditions.checkNotNullFromProvides(DeviceInfoModule.INSTANCE.provideClientDeviceTypeParser(buildValues));
  }
}
