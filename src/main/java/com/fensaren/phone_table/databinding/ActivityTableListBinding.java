/*
 * View binding for the table list activity; its root view is a `FragmentContainerView` returned by
 * `getRoot`.
 */
package com.fensaren.phone_table.databinding;

import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

public final class ActivityTableListBinding implements ViewBinding {
  public FragmentContainerView rootView;

  @Override
  public FragmentContainerView getRoot() {
    return rootView;
  }

}
