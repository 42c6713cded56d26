/*
 * View binding for the scan activity whose root view is a `FrameLayout` held in a public field.
 */
package com.fensaren.phone_scan.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityScanBinding implements ViewBinding {
  public FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

}
