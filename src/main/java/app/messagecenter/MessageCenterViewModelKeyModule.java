package app.messagecenter;

/**
 * Key of MessageCenterViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class MessageCenterViewModelKeyModule {
  private MessageCenterViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
