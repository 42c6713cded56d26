package app.checkout;

/**
 * Key of CheckoutViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class CheckoutViewModelKeyModule {
  private CheckoutViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
