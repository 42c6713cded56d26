package app.bluetoothprinter;

/**
 * Key of AutoPrintViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class AutoPrintViewModelKeyModule {
  private AutoPrintViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
