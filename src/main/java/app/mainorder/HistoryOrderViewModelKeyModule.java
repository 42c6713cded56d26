package app.mainorder;

/**
 * Key of HistoryOrderViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class HistoryOrderViewModelKeyModule {
  private HistoryOrderViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
