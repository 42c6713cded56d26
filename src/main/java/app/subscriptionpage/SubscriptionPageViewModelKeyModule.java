package app.subscriptionpage;

/**
 * Key of SubscriptionPageViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class SubscriptionPageViewModelKeyModule {
  private SubscriptionPageViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
