package startup;

import a.RouterMap__TheRouter__1819344779;
import a.RouterMap__TheRouter__244430126;
import a.RouterMap__TheRouter__593226625;
import a.RouterMap__TheRouter__766257;
import a.RouterMap__TheRouter__918991194;
import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.therouter.InnerTheRouterContentProviderKt;
import com.therouter.TheRouter;
import com.therouter.inject.DebugOnlyKt;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Start-up work of the libraries, done by hand: nothing here scans the dex for TheRouter's
 * generated classes or runs the libraries' init providers.
 */
public final class AppInitializer {

    /** Activities that have a generated {@code <name>__TheRouter__Autowired} class for their extras. */
    private static final List<String> AUTOWIRED_ACTIVITIES = Arrays.asList(
            "com.fensaren.phone_login.activity.LoginActivity",
            "com.fensaren.phone_order.place_order.activity.PlaceOrderActivity",
            "com.fensaren.phone_order.crm_coupon.activity.CrmVipCouponSendListActivity",
            "com.fensaren.phone_order.crm_coupon.activity.CrmVipRedeemActivity",
            "com.fensaren.phone_checkout.checkout.activity.CheckoutActivity",
            "com.fensaren.phone_checkout.checkout_history.activity.CheckoutHistoryActivity",
            "com.fensaren.phone_checkout.special_discount.activity.SpecialDiscountActivity",
            "com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.ElreNorSelectProductActivity",
            "com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.ElreNorActivity",
            "com.fensaren.phone_printer.printer_receipt.order_receipt.activity.OrderReceiptActivity",
            "com.fensaren.phone_printer.add_printer.activity.AddPrinterActivity",
            "com.fensaren.phone_printer.bluetooth_printer.activity.PrinterConnectGuideActivity");

    private AppInitializer() {
    }

    public static void init(Application app) {
        Utils.init(app);
        InnerTheRouterContentProviderKt.setContext(app);
        RouterMap__TheRouter__1819344779.addRoute();
        RouterMap__TheRouter__244430126.addRoute();
        RouterMap__TheRouter__593226625.addRoute();
        RouterMap__TheRouter__766257.addRoute();
        RouterMap__TheRouter__918991194.addRoute();
        for (String activity : AUTOWIRED_ACTIVITIES) {
            registerAutowired(activity);
        }
        TheRouter.init(app);
    }

    /** What TheRouter's own scan does for each {@code __TheRouter__Autowired} class it finds. */
    private static void registerAutowired(String activity) {
        try {
            Method inject = Class.forName(activity + "__TheRouter__Autowired")
                    .getDeclaredMethod("autowiredInject", Object.class);
            DebugOnlyKt.getAutowiredIndex().put(Class.forName(activity, false, AppInitializer.class.getClassLoader()), inject);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            // an activity that is not in this build has no extras to fill
        }
    }
}
