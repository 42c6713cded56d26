package app.mainorder;

/**
 * Key of NewOrderViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class NewOrderViewModelKeyModule {
  private NewOrderViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
