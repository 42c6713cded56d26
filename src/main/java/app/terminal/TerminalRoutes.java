/*
 * Singleton holder whose static methods pass fixed route paths to Router.INSTANCE.navigate and
 * return whatever it yields. The static initializer creates INSTANCE when the class loads.
 */
package app.terminal;

import router.Router;

public final class TerminalRoutes {
    public static final TerminalRoutes INSTANCE;

    public static Object addPaymentTerminalRoute() {
        return (Router.INSTANCE.navigate("/module_app/add_payment_terminal"));
    }

    public static Object hardwareSelfTestRoute() {
        return (Router.INSTANCE.navigate("/main/hardware_self_test"));
    }

    static {
        TerminalRoutes instance = new TerminalRoutes();
        INSTANCE = instance;
    }
}
