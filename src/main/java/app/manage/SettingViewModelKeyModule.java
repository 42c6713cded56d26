package app.manage;

/**
 * Key of SettingViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class SettingViewModelKeyModule {
  private SettingViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
