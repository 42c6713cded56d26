package app.mainorder;

/**
 * Key of HistoryOnlineOrderViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class HistoryOnlineOrderViewModelKeyModule {
  private HistoryOnlineOrderViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
