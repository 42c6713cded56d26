package com.fensaren.phone_app;

import dagger.Module;
import dagger.hilt.migration.DisableInstallInCheck;

/**
 * Declares ActivityRetainedC as a subcomponent, without an InstallIn.
 */
@DisableInstallInCheck
@Module(
    subcomponents = MerchantApplication_HiltComponents$ActivityRetainedC.class
)
interface MerchantApplication_HiltComponents$ActivityRetainedCBuilderModule {
}
