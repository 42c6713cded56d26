package com.fensaren.phone_app;

import dagger.Subcomponent;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;

/**
 * Builder for ViewC, reached through ViewComponentBuilder.
 */
@Subcomponent.Builder
interface MerchantApplication_HiltComponents$ViewC$Builder extends ViewComponentBuilder {
}
