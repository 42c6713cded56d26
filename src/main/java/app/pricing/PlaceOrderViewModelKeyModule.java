package app.pricing;

/**
 * Key of PlaceOrderViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class PlaceOrderViewModelKeyModule {
  private PlaceOrderViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
