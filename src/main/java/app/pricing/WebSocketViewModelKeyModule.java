package app.pricing;

/**
 * Key of WebSocketViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class WebSocketViewModelKeyModule {
  private WebSocketViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
