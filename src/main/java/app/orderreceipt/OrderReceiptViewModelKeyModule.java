package app.orderreceipt;

/**
 * Key of OrderReceiptViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class OrderReceiptViewModelKeyModule {
  private OrderReceiptViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
