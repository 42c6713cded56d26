/*
 * A Hilt entry point in the service component whose single method injects dependencies into a
 * FireMessageService instance.
 */
package com.fensaren.phone_app;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = FireMessageService.class
)
@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
public interface FireMessageService_GeneratedInjector {
  void injectFireMessageService(FireMessageService fireMessageService);
}
