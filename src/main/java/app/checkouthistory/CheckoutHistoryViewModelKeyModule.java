package app.checkouthistory;

/**
 * Key of CheckoutHistoryViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class CheckoutHistoryViewModelKeyModule {
  private CheckoutHistoryViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
