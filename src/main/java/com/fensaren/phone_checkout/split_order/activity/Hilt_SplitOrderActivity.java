/*
 * Makes SplitOrderActivity injectable on top of BaseActivity. The constructor's context listener
 * calls inject() once, and the activity component comes from a manager built on first use.
 * onCreate and onDestroy acquire and release the manager's SavedStateHandleHolder.
 */
package com.fensaren.phone_checkout.split_order.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.ui.base.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

public abstract class Hilt_SplitOrderActivity extends BaseActivity implements
    GeneratedComponentManagerHolder {
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  /**
   * Guards inject(); it becomes true once the injector has been called for this instance, even if
   * that call throws.
   */
  public boolean injected = false;

  public SavedStateHandleHolder lifecycleHandle;

  public Hilt_SplitOrderActivity() {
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
    // The holder is only fetched when the application is a GeneratedComponentManager; otherwise
    // lifecycleHandle stays null.
    if (getApplication() instanceof GeneratedComponentManager) {
      lifecycleHandle = componentManager().getSavedStateHandleHolder();
      // Creation extras are supplied only while the holder reports itself invalid, so a holder
      // that is already prepared keeps its extras.
      if (lifecycleHandle.isInvalid()) {
        lifecycleHandle.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  @Override
  public final Object generatedComponent() {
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

  /**
   * Overridable hook; componentManager() calls it at most once per instance, under componentLock.
   */
  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The superclass factory is passed as the delegate for view models the Hilt factory does not
    // create.
    return DefaultViewModelFactories.getActivityFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // super.onCreate goes first because it fires the context listener, so injection happens before
    // the holder is set up.
    super.onCreate(savedInstanceState);
    initComponentLifecycle();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (lifecycleHandle != null) {
      lifecycleHandle.clear();
    }
  }

  public void inject() {
    if (!injected) {
      injected = true;
      ((SplitOrderActivity_GeneratedInjector) generatedComponent()).injectSplitOrderActivity((SplitOrderActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
