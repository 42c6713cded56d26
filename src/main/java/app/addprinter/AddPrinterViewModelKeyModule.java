package app.addprinter;

/**
 * Key of AddPrinterViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class AddPrinterViewModelKeyModule {
  private AddPrinterViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
