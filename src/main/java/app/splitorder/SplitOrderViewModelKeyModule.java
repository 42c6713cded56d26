package app.splitorder;

/**
 * Key of SplitOrderViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class SplitOrderViewModelKeyModule {
  private SplitOrderViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
