/*
 * Gives CrmVipCouponSendListActivity Hilt injection on top of GlobalNotificationActivity. Its
 * constructor registers a listener that calls inject() when a context is available. inject() and
 * generatedComponent() share one activity component manager created on demand. The manager's
 * SavedStateHandleHolder is bound in onCreate and released in onDestroy.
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

public abstract class Hilt_CrmVipCouponSendListActivity extends GlobalNotificationActivity
    implements GeneratedComponentManagerHolder {
  /**
   * Created on first use by componentManager(); being volatile backs the double-checked locking
   * there.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  public SavedStateHandleHolder lifecycleHandle;

  public Hilt_CrmVipCouponSendListActivity() {
    setupContextListener();
  }

  private void setupContextListener() {
    // Registered in the constructor so it is in place before onCreate dispatches context
    // availability.
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  private void initComponentLifecycle() {
    // Skipped when the application is not a GeneratedComponentManager, which leaves
    // lifecycleHandle null.
    if (getApplication() instanceof GeneratedComponentManager) {
      lifecycleHandle = componentManager().getSavedStateHandleHolder();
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
   * Non-final factory method; it is only called inside the synchronized block, so one instance is
   * built per activity.
   */
  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate, by which point the context listener has already injected.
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
    // The flag is raised before injecting, so inject() does nothing from then on; the cast needs
    // the component to implement CrmVipCouponSendListActivity_GeneratedInjector.
    if (!injected) {
      injected = true;
      ((CrmVipCouponSendListActivity_GeneratedInjector) generatedComponent()).injectCrmVipCouponSendListActivity((CrmVipCouponSendListActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
