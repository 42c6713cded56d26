/*
 * Holds no state of its own: each call to the one static method takes the eight dependencies and
 * returns a newly built CheckoutViewModel, with no caching between calls.
 */
package app.checkout;

import com.fensaren.data.change_schedule.repository.ChangeScheduleNetSource;
import com.fensaren.data.checkout.repository.CheckoutRepository;
import com.fensaren.data.online_pay.repository.OnlinePayRepository;
import com.fensaren.data.order.repository.CloudPrinterRepository;
import com.fensaren.data.order.repository.OrderRepository;
import com.fensaren.data.printer.repository.PrinterRepository;
import com.fensaren.data.shop.repository.ShopRepository;
import com.fensaren.data.user.repository.UserRepository;
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel;

/**
 * Builds CheckoutViewModel from its eight repositories, in the order of its constructor. The
 * printer is set afterwards by CheckoutMembersInjector.
 */
public final class CheckoutViewModelFactory {
  /**
   * The private constructor keeps the class from being instantiated, so it is used only through
   * its static method.
   */
  private CheckoutViewModelFactory() {
  }

  /**
   * The argument named changeScheduleRepository is a ChangeScheduleNetSource, and it still goes
   * into the seventh constructor slot.
   */
  public static CheckoutViewModel provideCheckoutViewModel(PrinterRepository printerRepository,
      CloudPrinterRepository cloudPrinterRepository, UserRepository userRepository,
      ShopRepository shopRepository, OrderRepository orderRepository,
      CheckoutRepository checkoutRepository, ChangeScheduleNetSource changeScheduleRepository,
      OnlinePayRepository onlinePayRepository) {
    // Nothing here checks the arguments, so a null repository reaches the constructor as it is.
    return new CheckoutViewModel(printerRepository, cloudPrinterRepository, userRepository,
        shopRepository, orderRepository, checkoutRepository, changeScheduleRepository,
        onlinePayRepository);
  }
}
