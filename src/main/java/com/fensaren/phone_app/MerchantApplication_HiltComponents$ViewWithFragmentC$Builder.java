package com.fensaren.phone_app;

import dagger.Subcomponent;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;

/**
 * Builder for ViewWithFragmentC, reached through ViewWithFragmentComponentBuilder.
 */
@Subcomponent.Builder
interface MerchantApplication_HiltComponents$ViewWithFragmentC$Builder extends 
    ViewWithFragmentComponentBuilder {
}
