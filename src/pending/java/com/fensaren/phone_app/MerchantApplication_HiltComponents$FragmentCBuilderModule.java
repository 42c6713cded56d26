package com.fensaren.phone_app;

import dagger.Module;
import dagger.hilt.migration.DisableInstallInCheck;

/**
 * Declares FragmentC as a subcomponent, without an InstallIn.
 */
@DisableInstallInCheck
@Module(
    subcomponents = MerchantApplication_HiltComponents$FragmentC.class
)
interface MerchantApplication_HiltComponents$FragmentCBuilderModule {
}
