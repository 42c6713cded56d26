package com.fensaren.phone_app;

import dagger.Module;
import dagger.hilt.migration.DisableInstallInCheck;

/**
 * Declares ViewWithFragmentC as a subcomponent, without an InstallIn.
 */
@DisableInstallInCheck
@Module(
    subcomponents = MerchantApplication_HiltComponents$ViewWithFragmentC.class
)
interface MerchantApplication_HiltComponents$ViewWithFragmentCBuilderModule {
}
