/*
 * Builds DeviceRoleLogUploader objects for Dagger from three providers: a device UUID string, a
 * role string and a ClientLoggerApi. get() pulls one value from each provider and passes them to
 * newInstance, which calls the constructor, so every get() yields a new uploader.
 */
package com.stripe.jvmcore.logging.terminal.log;

import com.stripe.proto.terminal.clientlogger.pub.api.ClientLoggerApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class DeviceRoleLogUploader_Factory implements Factory<DeviceRoleLogUploader> {
  private final Provider<String> deviceUuidProvider;

  /**
   * This field has the same String type as deviceUuidProvider, so swapping the two in create or
   * the constructor still compiles. Only the argument order decides which string becomes the role.
   */
  private final Provider<String> roleProvider;

  private final Provider<ClientLoggerApi> clientLoggerApiProvider;

  public DeviceRoleLogUploader_Factory(Provider<String> deviceUuidProvider,
      Provider<String> roleProvider, Provider<ClientLoggerApi> clientLoggerApiProvider) {
    this.deviceUuidProvider = deviceUuidProvider;
    this.roleProvider = roleProvider;
    this.clientLoggerApiProvider = clientLoggerApiProvider;
  }

  @Override
  public DeviceRoleLogUploader get() {
    return newInstance(deviceUuidProvider.get(), roleProvider.get(), clientLoggerApiProvider.get());
  }

  public static DeviceRoleLogUploader_Factory create(Provider<String> deviceUuidProvider,
      Provider<String> roleProvider, Provider<ClientLoggerApi> clientLoggerApiProvider) {
    return new DeviceRoleLogUploader_Factory(deviceUuidProvider, roleProvider, clientLoggerApiProvider);
  }

  public static DeviceRoleLogUploader newInstance(String deviceUuid, String role,
      ClientLoggerApi clientLoggerApi) {
    return new DeviceRoleLogUploader(deviceUuid, role, clientLoggerApi);
  }
}
