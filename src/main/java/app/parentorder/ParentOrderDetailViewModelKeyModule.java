package app.parentorder;

/**
 * Key of ParentOrderDetailViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class ParentOrderDetailViewModelKeyModule {
  private ParentOrderDetailViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
