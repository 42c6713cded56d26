package app.login;

/**
 * Key of LoginViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class LoginViewModelKeyModule {
  private LoginViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
