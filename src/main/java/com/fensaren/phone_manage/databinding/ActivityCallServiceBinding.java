/*
 * Exposes a ConstraintLayout root through ViewBinding; getRoot() returns the public rootView
 * field, which is null until something assigns it.
 */
package com.fensaren.phone_manage.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityCallServiceBinding implements ViewBinding {
  public ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

}
