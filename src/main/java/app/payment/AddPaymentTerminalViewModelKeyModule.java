package app.payment;

/**
 * Key of AddPaymentTerminalViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class AddPaymentTerminalViewModelKeyModule {
  private AddPaymentTerminalViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
