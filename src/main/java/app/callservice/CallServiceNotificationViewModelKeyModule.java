package app.callservice;

/**
 * Key of CallServiceNotificationViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class CallServiceNotificationViewModelKeyModule {
  private CallServiceNotificationViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
