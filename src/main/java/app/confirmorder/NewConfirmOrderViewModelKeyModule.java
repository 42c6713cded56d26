package app.confirmorder;

/**
 * Key of NewConfirmOrderViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class NewConfirmOrderViewModelKeyModule {
  private NewConfirmOrderViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
