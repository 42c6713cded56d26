/*
 * Gives the order receipt screen its Hilt dependency injection. The constructor registers a
 * context listener that injects the activity through the generated component, and the `injected`
 * flag makes sure this runs at most once. `componentManager()` builds the
 * `ActivityComponentManager` lazily and exactly once; both `generatedComponent()` and injection go
 * through it. After `super.onCreate`, the activity takes the saved-state holder from that manager,
 * and `onDestroy` clears it. The ViewModel factory is wrapped so Hilt-provided ViewModels resolve
 * for this activity.
 */
package com.fensaren.phone_printer.printer_receipt.order_receipt.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_OrderReceiptActivity extends BaseActivity implements GeneratedComponentManagerHolder {
    /**
     * Declared volatile so the unlocked null check in `componentManager()` sees a fully built
     * manager published by another thread.
     */
    public volatile ActivityComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    public SavedStateHandleHolder savedStateComponent;
    public boolean injected = false;

    public Hilt_OrderReceiptActivity() {
        super();
        // Registered in the constructor so the listener exists before the activity's context
        // becomes available, which is when injection must happen.
        this.addContextListener();
    }

    private void addContextListener() {
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_OrderReceiptActivity.this.injectActivity();
            }
        });
    }

    private void injectIfNeeded() {
        // Saved-state setup happens only when the application hosts a generated component;
        // otherwise `savedStateComponent` stays null and `onDestroy` skips clearing it.
        if (this.getApplication() instanceof GeneratedComponentManager) {
            SavedStateHandleHolder holder = this.componentManager().getSavedStateHandleHolder();
            this.savedStateComponent = holder;
            // An invalid holder gets the default ViewModel creation extras, so saved-state handles
            // can be created for this activity.
            if (holder.isInvalid()) {
                this.savedStateComponent.setExtras(this.getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final ActivityComponentManager componentManager() {
        // Double-checked locking: the first check avoids taking the lock once the manager exists,
        // and the second stops two racing threads from each creating one.
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = this.createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.injectIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The holder is cleared only if `injectIfNeeded` actually set it.
        SavedStateHandleHolder lifecycleComponentHolder = this.savedStateComponent;
        if (lifecycleComponentHolder != null) {
            lifecycleComponentHolder.clear();
        }
    }

    public void injectActivity() {
        // The flag is set before `inject` runs, so a repeated context callback does not inject
        // twice.
        if (!this.injected) {
            this.injected = true;
            ((OrderReceiptActivity_GeneratedInjector) this.generatedComponent()).inject((OrderReceiptActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
