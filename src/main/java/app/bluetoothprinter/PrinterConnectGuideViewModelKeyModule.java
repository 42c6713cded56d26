package app.bluetoothprinter;

/**
 * Key of PrinterConnectGuideViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class PrinterConnectGuideViewModelKeyModule {
  private PrinterConnectGuideViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
