package com.fensaren.phone_app.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * ViewBinding for {@code activity_main.xml}.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Set from outside; getRoot returns whatever this holds, or null if nothing assigned it.
   */
  public ConstraintLayout rootLayout;

  /**
   * Returns the root view of {@code activity_main.xml}.
   *
   * @return the root view
   */
  @Override
  public ConstraintLayout getRoot() {
    return rootLayout;
  }
}
