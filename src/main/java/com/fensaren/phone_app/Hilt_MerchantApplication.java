/*
 * An application base that builds the app-wide Dagger component and injects MerchantApplication
 * from it. The holder's supplier builds the AppComponents graph around this application
 * as its context module. generatedComponent and componentManager both go through the same holder.
 * onCreate injects first, then runs TapToPayApplication's startup.
 */
package com.fensaren.phone_app;

import androidx.annotation.CallSuper;

import com.fensaren.data.pay.dejavoo.tapToPay.app.TapToPayApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_MerchantApplication extends TapToPayApplication implements GeneratedComponentManagerHolder {
    public boolean injected = false;
    /**
     * The manager calls this supplier when the component is first requested, not when the field is
     * initialised.
     */
    public final ApplicationComponentManager componentManagerHolder = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
            return AppComponents.builder()
                    .applicationContextModule(new ApplicationContextModule(Hilt_MerchantApplication.this))
                    .build();
        }
    });

    public void inject() {
        // The flag stops a second onCreate-driven call from injecting again.
        if (!injected) {
            injected = true;
            ((MerchantApplication_GeneratedInjector)
                    generatedComponent()).inject((MerchantApplication) UnsafeCasts.unsafeCast(this));
        }
    }

    public GeneratedComponentManager componentManager() {
        return getComponentManagerHolder();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManagerHolder().generatedComponent();
    }

    @CallSuper
    @Override
    public void onCreate() {
        // Fields are set before the superclass onCreate code runs, so that code can already use
        // them.
        this.inject();
        super.onCreate();
    }

    public final ApplicationComponentManager getComponentManagerHolder() {
        return this.componentManagerHolder;
    }
}
