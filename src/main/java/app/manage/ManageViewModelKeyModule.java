package app.manage;

/**
 * Key of ManageViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class ManageViewModelKeyModule {
  private ManageViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
