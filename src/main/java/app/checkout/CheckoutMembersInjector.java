package app.checkout;

import com.fensaren.hardware_sdk_middleware.printer.MobPrinter;
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel;

/**
 * Sets the injected members of CheckoutViewModel after it is built.
 */
public final class CheckoutMembersInjector {
  private CheckoutMembersInjector() {
  }

  public static void injectMobPrinter(CheckoutViewModel instance, MobPrinter mobPrinter) {
    instance.mobPrinter = mobPrinter;
  }
}
