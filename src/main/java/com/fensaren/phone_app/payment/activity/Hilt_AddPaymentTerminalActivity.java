/*
 * Activity base that injects AddPaymentTerminalActivity and connects its view models to Hilt. A
 * listener added in the constructor runs injectActivity when a context arrives, casting the
 * activity component to the generated injector once. getActivityComponentManager builds that
 * component's manager lazily with double-checked locking. After super.onCreate the activity takes
 * the manager's SavedStateHandleHolder, and onDestroy clears it again.
 */
package com.fensaren.phone_app.payment.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_AddPaymentTerminalActivity extends BaseActivity implements GeneratedComponentManagerHolder {

    public SavedStateHandleHolder savedStateHandleHolder;
    /**
     * Volatile so a manager published inside the lock is seen whole by readers outside it.
     */
    public volatile ActivityComponentManager activityComponentManager;
    public final Object lock = new Object();
    public boolean injected = false;

    public Hilt_AddPaymentTerminalActivity() {
        // Added here so the listener exists before ComponentActivity fires context availability,
        // ahead of the subclass onCreate body.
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
        // Skipped when the application is not a component manager, leaving the holder null for
        // onDestroy's check.
        if (getApplication() instanceof GeneratedComponentManager) {
            this.savedStateHandleHolder =
                    (this.componentManager()
                            .getSavedStateHandleHolder());
            // An invalid holder is given the default creation extras; a valid one keeps its state.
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
        // The superclass factory is the delegate behind the Hilt activity factory.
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
        // By now injection has happened through the context listener.
        attachViewModelComponent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }

    public void injectActivity() {
        // The flag keeps a repeated context callback from injecting again.
        if (!injected) {
            injected = true;
            ((AddPaymentTerminalActivity_GeneratedInjector)
                    this.generatedComponent())
                    .injectAddPaymentTerminalActivity((AddPaymentTerminalActivity) UnsafeCasts.unsafeCast(this));
        }
    }

}
