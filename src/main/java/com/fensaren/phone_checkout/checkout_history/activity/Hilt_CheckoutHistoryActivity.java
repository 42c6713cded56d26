/*
 * Base activity that connects the checkout history screen to Hilt injection. The constructor
 * registers a listener, so inject runs once the activity's context becomes available. inject casts
 * the activity component to the entry-point interface to fill the activity's members. The
 * component manager is created lazily and shared by generatedComponent and initSavedStateHandle.
 * onCreate binds the saved-state holder, and onDestroy clears it.
 */
package com.fensaren.phone_checkout.checkout_history.activity;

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

public abstract class Hilt_CheckoutHistoryActivity extends BaseActivity implements GeneratedComponentManagerHolder {
  /**
   * Volatile so that double-checked creation in componentManager publishes a fully built manager
   * to other threads.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  /**
   * Guards inject against running more than once when the context callback fires again.
   */
  public boolean injected = false;

  public SavedStateHandleHolder savedStateHandleHolder;

  public Hilt_CheckoutHistoryActivity() {
    registerContextListener();
  }

  private void registerContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  private void initSavedStateHandle() {
    // When the application does not hold Hilt components, the holder stays null and onDestroy
    // skips clearing it.
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      // A holder reporting invalid gets this activity's default ViewModel creation extras.
      if (this.savedStateHandleHolder.isInvalid()) {
        this.savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's activity factory uses the superclass factory as its base.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final ActivityComponentManager componentManager() {
    // The unlocked check avoids the lock once the manager is set, and the locked recheck stops two
    // threads from each creating a manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initSavedStateHandle();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (this.savedStateHandleHolder != null) {
      this.savedStateHandleHolder.clear();
    }
  }

  public void inject() {
    if (!injected) {
      // The flag is set before injecting, so a re-entrant call returns without injecting twice.
      injected = true;
      ((CheckoutHistoryActivity_GeneratedInjector) generatedComponent()).injectCheckoutHistoryActivity((CheckoutHistoryActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
