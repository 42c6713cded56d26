/*
 * The application-level component type, made by joining the MerchantApplication injector, the
 * FragmentGetContextFix entry point, the activity-retained and service component builder entry
 * points, and the SingletonComponent marker. Hilt_MerchantApplication gets its instance from
 * DaggerMerchantApplicationComponent's builder.
 */
package com.fensaren.phone_app;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

public abstract class MerchantApplicationComponent implements
        MerchantApplication_GeneratedInjector,
        FragmentGetContextFix.FragmentGetContextFixEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        ServiceComponentManager.ServiceComponentBuilderEntryPoint,
        SingletonComponent,
        GeneratedComponent {
}
