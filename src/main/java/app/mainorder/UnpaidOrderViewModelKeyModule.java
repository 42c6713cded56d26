package app.mainorder;

/**
 * Key of UnpaidOrderViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class UnpaidOrderViewModelKeyModule {
  private UnpaidOrderViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
