/*
 * Adds Hilt activity-component injection to LoginActivity over BasicMobActivity. Injection runs
 * once from a context-available listener, and the component manager is created lazily with
 * double-checked locking. A SavedStateHandleHolder taken from that manager in onCreate is cleared
 * in onDestroy.
 */
package com.fensaren.phone_login.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;


import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

public abstract class Hilt_LoginActivity extends BasicMobActivity implements
    GeneratedComponentManagerHolder {
  /**
   * Read without the lock on the fast path, so it is volatile to make a manager assigned under
   * componentLock visible to other threads.
   */
  public volatile ActivityComponentManager componentManager;

  /**
   * Dedicated monitor for the lazy creation of componentManager.
   */
  public final Object componentLock = new Object();

  public boolean injected = false;

  public SavedStateHandleHolder lifecycleHandle;

  public Hilt_LoginActivity() {
    setupContextListener();
  }

  private void setupContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  private void initComponentLifecycle() {
    if (getApplication() instanceof GeneratedComponentManager) {
      lifecycleHandle = componentManager().getSavedStateHandleHolder();
      if (lifecycleHandle.isInvalid()) {
        lifecycleHandle.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  @Override
  public final Object generatedComponent() {
    // Every call goes through componentManager(), so the first call creates the manager.
    return componentManager().generatedComponent();
  }

  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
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
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's activity factory wraps the inherited one and keeps it as its delegate.
    return DefaultViewModelFactories.getActivityFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initComponentLifecycle();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clearing is skipped when onCreate never obtained a holder.
    if (lifecycleHandle != null) {
      lifecycleHandle.clear();
    }
  }

  public void inject() {
    if (!injected) {
      // The flag is marked before the call, so nested or repeated inject() calls return early; the
      // cast assumes this object is a LoginActivity.
      injected = true;
      ((LoginActivity_GeneratedInjector) generatedComponent()).injectLoginActivity((LoginActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
