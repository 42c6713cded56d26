/*
 * Activity base that injects CheckoutActivity on top of ScanActivity2 and sends its view models
 * through Hilt. A context listener added in the constructor calls injectActivity, which casts the
 * activity component to the generated injector and fills the subclass fields once. The component's
 * ActivityComponentManager is created lazily under a lock. onCreate takes the manager's
 * SavedStateHandleHolder, and onDestroy clears it.
 */
package com.fensaren.phone_checkout.checkout.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_scan.activity.ScanActivity2;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_CheckoutActivity extends ScanActivity2 implements GeneratedComponentManagerHolder {

    public SavedStateHandleHolder savedStateHandleHolder;
    /**
     * Volatile, so the unlocked null check only ever sees a fully built manager.
     */
    public volatile ActivityComponentManager activityComponentManager;
    public final Object lock = new Object();
    public boolean injected = false;

    public Hilt_CheckoutActivity() {
        // Registered in the constructor so the listener exists before ComponentActivity dispatches
        // context availability, ahead of the subclass onCreate body.
        registerContextListener();
    }

    // Injection runs as soon as a context is attached to the activity.
    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                injectActivity();
            }
        });
    }

    private void attachViewModelComponent() {
        // When the application is not a component manager, the holder stays null, which onDestroy
        // allows for.
        if (getApplication() instanceof GeneratedComponentManager) {
            this.savedStateHandleHolder =
                    (this.componentManager()
                            .getSavedStateHandleHolder());
            // Only an invalid holder receives the default creation extras.
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The superclass factory serves as the delegate for the Hilt factory.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context listener has already injected the activity by now.
        attachViewModelComponent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }

    public final ActivityComponentManager componentManager() {
        if (activityComponentManager == null) {
            synchronized (lock) {
                if (activityComponentManager == null) {
                    activityComponentManager = createActivityComponentManager();
                }
            }
        }
        return activityComponentManager;
    }

    public ActivityComponentManager createActivityComponentManager() {
        return new ActivityComponentManager(this);
    }

    public void injectActivity() {
        // Keeps a repeated context callback from injecting a second time.
        if (!injected) {
            injected = true;
            ((CheckoutActivity_GeneratedInjector)
                    this.generatedComponent())
                    .injectCheckoutActivity((CheckoutActivity) UnsafeCasts.unsafeCast(this));
        }
    }

}
