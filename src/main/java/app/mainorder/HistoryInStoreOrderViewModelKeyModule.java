package app.mainorder;

/**
 * Key of HistoryInStoreOrderViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class HistoryInStoreOrderViewModelKeyModule {
  private HistoryInStoreOrderViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
