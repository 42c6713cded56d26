package app.elrenor;

/**
 * Key of ElreNorSelectProductViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class ElreNorSelectProductViewModelKeyModule {
  private ElreNorSelectProductViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
