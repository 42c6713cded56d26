package app.elrenor;

/**
 * Key of ElreNorViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class ElreNorViewModelKeyModule {
  private ElreNorViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
