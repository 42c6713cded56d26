package app.specialdiscount;

/**
 * Key of SpecialDiscountViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class SpecialDiscountViewModelKeyModule {
  private SpecialDiscountViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
