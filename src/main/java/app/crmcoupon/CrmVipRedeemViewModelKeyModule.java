package app.crmcoupon;

/**
 * Key of CrmVipRedeemViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class CrmVipRedeemViewModelKeyModule {
  private CrmVipRedeemViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
