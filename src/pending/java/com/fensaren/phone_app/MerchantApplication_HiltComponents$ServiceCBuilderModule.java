package com.fensaren.phone_app;

import dagger.Module;
import dagger.hilt.migration.DisableInstallInCheck;

/**
 * Declares ServiceC as a subcomponent, without an InstallIn.
 */
@DisableInstallInCheck
@Module(
    subcomponents = MerchantApplication_HiltComponents$ServiceC.class
)
interface MerchantApplication_HiltComponents$ServiceCBuilderModule {
}
