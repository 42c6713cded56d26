package app.image;

/**
 * Key of ImageViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class ImageViewModelKeyModule {
  private ImageViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
