package app.lorderex

import android.app.Activity
import router.Router

object PrinterRouter {
    fun createAddLordeRex(): Any? {
        return Router.build("/phone_printer/add").navigation()
    }

    fun openEditPrinter(printerId: Int) {
        Router.build("/phone_printer/add")
            .withInt("printer_id", printerId)
            .navigation()
    }

    fun openElreNorSelect(
        activity: Activity,
        isPrintAllProduct: Boolean,
        spuList: ArrayList<*>?
    ) {
        // The screen is opened for a result with request code 261 on the given activity.
        Router
            .build("/phone_printer/config/kitchen_receipt_select_product")
            .withSerializable("is_print_all_product", isPrintAllProduct)
            .let {
                // The product list goes out as the string list the picker reads, only for a
                // partial selection. With all products, or a null list, it is left out.
                if (!isPrintAllProduct && spuList != null) {
                    it.withSerializable("spu_list", spuList)
                } else {
                    it
                }
            }
            .navigation(activity, 261)
    }

    fun openConnectGuide(printerType: String) {
        Router.build("/phone_printer/printer_connect_guide")
            .withString("printer_type", printerType)
            .navigation()
    }
}
