package app.historyonlineorder;

/**
 * Key of HistoryOnlineOrderDetailViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class HistoryOnlineOrderDetailViewModelKeyModule {
  private HistoryOnlineOrderDetailViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
