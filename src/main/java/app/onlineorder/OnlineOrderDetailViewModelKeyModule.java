package app.onlineorder;

/**
 * Key of OnlineOrderDetailViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class OnlineOrderDetailViewModelKeyModule {
  private OnlineOrderDetailViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
