package app.scroll;

/**
 * Key of StepGuideViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class StepGuideViewModelKeyModule {
  private StepGuideViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
