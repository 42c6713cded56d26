package app.splash;

/**
 * Key of SplashViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class SplashViewModelKeyModule {
  private SplashViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
