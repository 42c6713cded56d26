package com.fensaren.phone_app;

import dagger.Subcomponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;

/**
 * Builder for FragmentC, reached through FragmentComponentBuilder.
 */
@Subcomponent.Builder
interface MerchantApplication_HiltComponents$FragmentC$Builder extends FragmentComponentBuilder {
}
