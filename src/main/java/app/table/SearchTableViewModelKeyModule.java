package app.table;

/**
 * Key of SearchTableViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class SearchTableViewModelKeyModule {
  private SearchTableViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
