/*
 * Provides Hilt injection for CrmVipRedeemActivity, extending GlobalNotificationActivity.
 * Injection happens once, through a listener fired when the activity gets its context. It reaches
 * the activity component via a manager that is built lazily under a lock. onCreate obtains the
 * manager's SavedStateHandleHolder and onDestroy clears it.
 */
package com.fensaren.phone_order.crm_coupon.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

public abstract class Hilt_CrmVipRedeemActivity extends GlobalNotificationActivity
    implements GeneratedComponentManagerHolder {
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  /**
   * One-shot guard so the injector runs at most once on this instance.
   */
  public boolean injected = false;

  public SavedStateHandleHolder lifecycleHandle;

  public Hilt_CrmVipRedeemActivity() {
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
        // The default creation extras are handed over only when the holder reports itself invalid;
        // a valid holder is left untouched.
        lifecycleHandle.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public final ActivityComponentManager componentManager() {
    // Skips locking once the manager exists; the inner check handles two threads arriving
    // together.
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
    // Hilt's activity factory receives the inherited factory as its delegate.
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
    // Guarded because the holder is never set when the application is not a
    // GeneratedComponentManager.
    if (lifecycleHandle != null) {
      lifecycleHandle.clear();
    }
  }

  public void inject() {
    if (!injected) {
      // injected is set before the cast-and-inject call; the cast assumes this object is a
      // CrmVipRedeemActivity.
      injected = true;
      ((CrmVipRedeemActivity_GeneratedInjector) generatedComponent()).injectCrmVipRedeemActivity((CrmVipRedeemActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
