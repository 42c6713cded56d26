package app.bluetoothprinter;

/**
 * Key of BluetoothPrinterListViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class BluetoothPrinterListViewModelKeyModule {
  private BluetoothPrinterListViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
