package app.selftest;

/**
 * Key of HardwareSelfTestViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class HardwareSelfTestViewModelKeyModule {
  private HardwareSelfTestViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
