/*
 * A Hilt entry point installed in the singleton component that injects dependencies into the
 * MerchantApplication instance.
 */
package com.fensaren.phone_app;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = MerchantApplication.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface MerchantApplication_GeneratedInjector {
  void inject(MerchantApplication merchantApplication);
}
