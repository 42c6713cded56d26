package com.fensaren.phone_app;

import dagger.Module;
import dagger.hilt.migration.DisableInstallInCheck;

/**
 * Declares ViewC as a subcomponent, without an InstallIn.
 */
@DisableInstallInCheck
@Module(
    subcomponents = MerchantApplication_HiltComponents$ViewC.class
)
interface MerchantApplication_HiltComponents$ViewCBuilderModule {
}
