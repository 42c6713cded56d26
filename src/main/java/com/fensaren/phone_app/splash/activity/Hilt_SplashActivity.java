/*
 * Activity base that injects SplashActivity and routes its view models through Hilt. The
 * constructor adds a context listener whose injectActivity casts the activity component to the
 * generated injector and fills the subclass fields once. That component comes from an
 * ActivityComponentManager created lazily under a lock. onCreate then takes the manager's
 * SavedStateHandleHolder, and onDestroy clears it.
 */
package com.fensaren.phone_app.splash.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;


import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_SplashActivity extends BaseSplashActivity implements GeneratedComponentManagerHolder {

    public SavedStateHandleHolder savedStateHandleHolder;
    /**
     * Volatile, so the first unlocked check sees only a fully constructed manager.
     */
    public volatile ActivityComponentManager activityComponentManager;
    public final Object lock = new Object();
    public boolean injected = false;

    public Hilt_SplashActivity() {
        // The listener must exist before ComponentActivity dispatches context availability, which
        // precedes the subclass onCreate body.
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
        // If the application is not a component manager, nothing is attached and the holder stays
        // null.
        if (getApplication() instanceof GeneratedComponentManager) {
            this.savedStateHandleHolder =
                    (this.componentManager()
                            .getSavedStateHandleHolder());
            // Only an invalid holder gets the default creation extras.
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
        // The Hilt factory wraps the superclass factory as its delegate.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has already run through the context listener at this point.
        attachViewModelComponent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the application was not a component manager.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }

    public void injectActivity() {
        // Prevents a second injection if the callback runs again.
        if (!injected) {
            injected = true;
            ((SplashActivity_GeneratedInjector)
                    this.generatedComponent())
                    .injectSplashActivity((SplashActivity) UnsafeCasts.unsafeCast(this));
        }
    }

}
