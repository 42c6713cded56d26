package com.fensaren.phone_app;

import dagger.Module;
import dagger.hilt.migration.DisableInstallInCheck;

/**
 * Declares ActivityC as a subcomponent. The install check is off because the module has no
 * InstallIn.
 */
@DisableInstallInCheck
@Module(
    subcomponents = MerchantApplication_HiltComponents$ActivityC.class
)
interface MerchantApplication_HiltComponents$ActivityCBuilderModule {
}
