package app.bluetoothprinter;

/**
 * Key of BluetoothPrinterViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class BluetoothPrinterViewModelKeyModule {
  private BluetoothPrinterViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
