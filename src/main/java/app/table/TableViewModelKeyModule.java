package app.table;

/**
 * Key of TableViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class TableViewModelKeyModule {
  private TableViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
