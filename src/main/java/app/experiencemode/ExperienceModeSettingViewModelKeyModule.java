package app.experiencemode;

/**
 * Key of ExperienceModeSettingViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class ExperienceModeSettingViewModelKeyModule {
  private ExperienceModeSettingViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
