package app.bluetoothprinter;

/**
 * Key of BluetoothPrinterAutoPrintViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class BluetoothPrinterAutoPrintViewModelKeyModule {
  private BluetoothPrinterAutoPrintViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
