/*
 * Activity base that injects HardwareSelfTestActivity and wires its view models into Hilt. The
 * constructor registers a context listener whose callback casts the activity component to the
 * generated injector and fills the subclass fields once. The component comes from an
 * ActivityComponentManager built lazily under a lock. onCreate then fetches the manager's
 * SavedStateHandleHolder, and onDestroy clears it. The view-model factory passes the superclass
 * factory as its delegate.
 */
package com.fensaren.phone_app.hardware_self_test.activity;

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

public abstract class Hilt_HardwareSelfTestActivity extends BaseActivity implements GeneratedComponentManagerHolder {

    public SavedStateHandleHolder savedStateHandleHolder;
    /**
     * Volatile, so the unlocked null check sees only a fully built manager.
     */
    public volatile ActivityComponentManager activityComponentManager;
    public final Object lock = new Object();
    public boolean injected = false;

    public Hilt_HardwareSelfTestActivity() {
        // Registering in the constructor puts the listener in place before ComponentActivity
        // dispatches context availability, which happens ahead of the subclass's onCreate body.
        registerContextListener();
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    // Injection runs as soon as a context is attached to the activity.
    public final void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                injectActivity();
            }
        });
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
        // Runs after super.onCreate, by which point the context listener has already injected the
        // activity.
        attachViewModelComponent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }

    public final void attachViewModelComponent() {
        // When the application is not a component manager, the holder stays null, which is why
        // onDestroy checks for null.
        if (getApplication() instanceof GeneratedComponentManager) {
            this.savedStateHandleHolder =
                    (this.componentManager()
                            .getSavedStateHandleHolder());
            // Only an invalid holder receives the activity's default creation extras; a valid one
            // is left as it is.
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    public void injectActivity() {
        // Guards against injecting twice if the context callback fires again.
        if (!injected) {
            injected = true;
            ((HardwareSelfTestActivity_GeneratedInjector)
                    this.generatedComponent())
                    .injectHardwareSelfTestActivity((HardwareSelfTestActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
