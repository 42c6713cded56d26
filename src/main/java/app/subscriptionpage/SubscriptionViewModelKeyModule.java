package app.subscriptionpage;

/**
 * Key of SubscriptionViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class SubscriptionViewModelKeyModule {
  private SubscriptionViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
