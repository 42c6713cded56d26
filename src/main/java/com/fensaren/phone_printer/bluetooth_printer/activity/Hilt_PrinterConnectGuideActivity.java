/*
 * Abstract base for PrinterConnectGuideActivity that extends GlobalNotificationActivity and wires
 * it into Hilt's activity component. Member injection is triggered once by a context-available
 * listener added in the constructor. The component manager is built lazily with double-checked
 * locking. onCreate gives the saved-state holder its creation extras, and onDestroy clears the
 * holder.
 */
package com.fensaren.phone_printer.bluetooth_printer.activity;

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

public abstract class Hilt_PrinterConnectGuideActivity extends GlobalNotificationActivity implements GeneratedComponentManagerHolder {
  /**
   * Created on the first componentManager() call; volatile, so threads that skip the lock still
   * see a complete manager.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  /**
   * Becomes true on the first injectActivity call, after which injection is skipped.
   */
  public boolean injected = false;

  public Hilt_PrinterConnectGuideActivity() {
    super();
    // The listener is added before any lifecycle callback, so the activity's members are injected
    // as soon as its context exists.
    addContextListener();
  }

  private void addContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        injectActivity();
      }
    });
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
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

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hands Hilt view models to the activity component; all others are created by the default
    // factory from the superclass.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public SavedStateHandleHolder lifecycleHelper;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    injectIfNeeded();
  }

  private void injectIfNeeded() {
    // Only an application that holds a Hilt component gets here; without one lifecycleHelper stays
    // null, and onDestroy has nothing to clear.
    if (getApplication() instanceof GeneratedComponentManager) {
      lifecycleHelper = componentManager().getSavedStateHandleHolder();
      if (lifecycleHelper.isInvalid()) {
        lifecycleHelper.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (lifecycleHelper != null) {
      lifecycleHelper.clear();
    }
  }

  public void injectActivity() {
    if (!injected) {
      // Because the flag is set before the call, a second or re-entrant call returns at once and a
      // throwing inject is not repeated; this object must be a PrinterConnectGuideActivity for the
      // cast to succeed.
      injected = true;
      ((PrinterConnectGuideActivity_GeneratedInjector) generatedComponent()).inject(
          (PrinterConnectGuideActivity) UnsafeCasts.unsafeCast(this)
      );
    }
  }
}
