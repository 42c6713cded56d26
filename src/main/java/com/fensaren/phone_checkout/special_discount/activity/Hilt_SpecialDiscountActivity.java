/*
 * Connects SpecialDiscountActivity to a Hilt activity component. A context listener added in the
 * constructor triggers a one-time inject(), which reaches the component through a lazily created
 * manager. onCreate sets up that manager's SavedStateHandleHolder and onDestroy clears it.
 */
package com.fensaren.phone_checkout.special_discount.activity;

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

public abstract class Hilt_SpecialDiscountActivity extends GlobalNotificationActivity
    implements GeneratedComponentManagerHolder {
  /**
   * Volatile so the unlocked read in componentManager() sees a fully built manager once another
   * thread has published it.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  public boolean injected = false;

  /**
   * Left null when the application is not a GeneratedComponentManager, hence the null check in
   * onDestroy.
   */
  public SavedStateHandleHolder lifecycleHandle;

  public Hilt_SpecialDiscountActivity() {
    setupContextListener();
  }

  private void setupContextListener() {
    // ComponentActivity calls this listener from its onCreate, so injection is done by the time
    // initComponentLifecycle runs.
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
    return componentManager().generatedComponent();
  }

  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        // Rechecked under the lock so that two threads racing past the first check build only one
        // manager.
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
    if (lifecycleHandle != null) {
      lifecycleHandle.clear();
    }
  }

  public void inject() {
    if (!injected) {
      // The flag is set first so a repeated call does nothing; the cast below needs this object to
      // be a SpecialDiscountActivity and the component to implement its injector.
      injected = true;
      ((SpecialDiscountActivity_GeneratedInjector) generatedComponent()).injectSpecialDiscountActivity((SpecialDiscountActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
