package app.crmcoupon;

/**
 * Key of CrmVipCouponSendListViewModel in the activity component's view-model keys: its value tells the Hilt factory that
 * the component makes this view model.
 */
public final class CrmVipCouponSendListViewModelKeyModule {
  private CrmVipCouponSendListViewModelKeyModule() {
  }

  public static boolean provide() {
    return true;
  }
}
