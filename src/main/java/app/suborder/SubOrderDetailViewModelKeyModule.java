package app.suborder;

/**
 * Key of SubOrderDetailViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class SubOrderDetailViewModelKeyModule {
  private SubOrderDetailViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
