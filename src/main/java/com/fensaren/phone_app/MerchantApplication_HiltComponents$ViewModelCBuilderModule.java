package com.fensaren.phone_app;

import dagger.Module;
import dagger.hilt.migration.DisableInstallInCheck;

/**
 * Declares ViewModelC as a subcomponent, without an InstallIn.
 */
@DisableInstallInCheck
@Module(
    subcomponents = MerchantApplication_HiltComponents$ViewModelC.class
)
interface MerchantApplication_HiltComponents$ViewModelCBuilderModule {
}
