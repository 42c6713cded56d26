package app.mainscreen;

/**
 * Key of MainViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class MainViewModelKeyModule {
  private MainViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
