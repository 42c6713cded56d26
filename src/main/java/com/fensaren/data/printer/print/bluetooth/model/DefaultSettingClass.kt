/*
 * Builds the default auto-print settings as AutoPrintModel values. Each model holds a list of
 * AutoPrintCondition entries, and each entry pairs a mode string and an event string with
 * PrintReceiptEnableModel toggles that name a receipt type and whether it is on. Properties ending
 * in Default use custom getters with no backing field, so every read builds a new model. The
 * eMenu, eatAfterPay and eatBeforePay properties instead return one model built when the companion
 * object initializes, so every caller shares that instance and sees any change made through it.
 */
package com.fensaren.data.printer.print.bluetooth.model

/**
 * The class has no instance members; all settings live in the companion object and are read as
 * DefaultSettingClass.propertyName.
 */
class DefaultSettingClass {
    companion object {

        /**
         * Tag-printer default for pos_pay_first: the tag receipt is enabled for both
         * new_order_coming and accept_online_order, and a new model is built on every read.
         */
        val tagPrinterPayFirstDefault get():AutoPrintModel {

            val newOrderComing = AutoPrintCondition(
                "pos_pay_first",
                "new_order_coming",
                listOf(
                    PrintReceiptEnableModel("tag", true)
                )
            )

            val acceptOnlineOrder = AutoPrintCondition(
                "pos_pay_first",
                "accept_online_order",
                listOf(
                    PrintReceiptEnableModel("tag", true)
                )
            )

            return AutoPrintModel(mutableListOf(newOrderComing, acceptOnlineOrder))
        }

        /**
         * Same shape as the pay-first tag default, but under pos_eat_first and with
         * new_order_confirm in place of new_order_coming.
         */
        val tagPrinterEatFirstDefault get():AutoPrintModel {

            val newOrderConfirm = AutoPrintCondition(
                "pos_eat_first",
                "new_order_confirm",
                listOf(
                    PrintReceiptEnableModel("tag", true)
                )
            )

            val acceptOnlineOrder = AutoPrintCondition(
                "pos_eat_first",
                "accept_online_order",
                listOf(
                    PrintReceiptEnableModel("tag", true)
                )
            )

            return AutoPrintModel(mutableListOf(newOrderConfirm, acceptOnlineOrder))
        }

        /**
         * Nine pos_eat_first conditions. eatBeforePayModel is filled from this getter only once,
         * when the companion object initializes, so later reads of this getter never touch the
         * shared eatBeforePay instance.
         */
        val eatBeforePayDefault: AutoPrintModel get(){

            val newOrderToConfirm = AutoPrintCondition(
                "pos_eat_first",
                "new_order_to_confirm",
                listOf(
                    PrintReceiptEnableModel("order", true)
                )
            )

            val newOrderAutoConfirm = AutoPrintCondition(
                "pos_eat_first",
                "new_order_auto_confirm",
                listOf(
                    PrintReceiptEnableModel("order", true),
                    PrintReceiptEnableModel("preparation", true)
                )
            )

            // Manual confirmation keeps the order receipt listed but off, so by default only the
            // preparation receipt is enabled here.
            val newOrderManualConfirm = AutoPrintCondition(
                "pos_eat_first",
                "new_order_manual_confirm",
                listOf(
                    PrintReceiptEnableModel("order", false),
                    PrintReceiptEnableModel("preparation", true)
                )
            )

            // In this mode checkout enables only the checkout receipt; the pay-first checkout
            // further down also enables preparation.
            val checkout = AutoPrintCondition(
                "pos_eat_first",
                "checkout",
                listOf(
                    PrintReceiptEnableModel("checkout", true)
                )
            )

            val thirdpartyNewOrderInput = AutoPrintCondition(
                "pos_eat_first",
                "thirdparty_new_order_input",
                listOf(
                    PrintReceiptEnableModel("order", true),
                    PrintReceiptEnableModel("preparation", true)
                )
            )

            val newOrderSelfPick = AutoPrintCondition(
                "pos_eat_first",
                "new_order_self_pick",
                listOf(
                    PrintReceiptEnableModel("order", true),
                    PrintReceiptEnableModel("preparation", true)
                )
            )

            val newOrderSelfDelivery = AutoPrintCondition(
                "pos_eat_first",
                "new_order_self_delivery",
                listOf(
                    PrintReceiptEnableModel("order", true),
                    PrintReceiptEnableModel("preparation", true)
                )
            )

            val thirdpartyNewOrder = AutoPrintCondition(
                "pos_eat_first",
                "thirdparty_new_order",
                listOf(
                    PrintReceiptEnableModel("order", true),
                    PrintReceiptEnableModel("preparation", true)
                )
            )

            // Cancelling a product lists three receipt types, all off by default;
            // remove_dish_receipt appears only under cancel_product, in both this mode and
            // pay-first.
            val cancelProduct = AutoPrintCondition(
                "pos_eat_first",
                "cancel_product",
                listOf(
                    PrintReceiptEnableModel("order", false),
                    PrintReceiptEnableModel("preparation", false),
                    PrintReceiptEnableModel("remove_dish_receipt", false)
                )
            )

            return AutoPrintModel(
                mutableListOf(
                    newOrderToConfirm,
                    newOrderAutoConfirm,
                    newOrderManualConfirm,
                    checkout,
                    thirdpartyNewOrderInput,
                    newOrderSelfPick,
                    newOrderSelfDelivery,
                    thirdpartyNewOrder,
                    cancelProduct
                )
            )
        }


        /**
         * Six conditions, all tagged pos_pay_first. Unlike eatBeforePayDefault, this model has no
         * condition for new_order_to_confirm, new_order_auto_confirm or new_order_manual_confirm.
         */
        val eatAfterPayDefault: AutoPrintModel get(){

            // Both the checkout and preparation receipts are on, so with these defaults checkout
            // triggers both.
            val checkout = AutoPrintCondition(
                "pos_pay_first",
                "checkout",
                listOf(
                    PrintReceiptEnableModel("checkout", true),
                    PrintReceiptEnableModel("preparation", true)
                )
            )

            val thirdpartyNewOrderInput = AutoPrintCondition(
                "pos_pay_first",
                "thirdparty_new_order_input",
                listOf(
                    PrintReceiptEnableModel("order", true),
                    PrintReceiptEnableModel("preparation", true)
                )
            )

            val newOrderSelfPick = AutoPrintCondition(
                "pos_pay_first",
                "new_order_self_pick",
                listOf(
                    PrintReceiptEnableModel("order", true),
                    PrintReceiptEnableModel("preparation", true)
                )
            )

            val newOrderSelfDelivery = AutoPrintCondition(
                "pos_pay_first",
                "new_order_self_delivery",
                listOf(
                    PrintReceiptEnableModel("order", true),
                    PrintReceiptEnableModel("preparation", true)
                )
            )

            val thirdPartyNewOrder = AutoPrintCondition(
                "pos_pay_first",
                "thirdparty_new_order",
                listOf(
                    PrintReceiptEnableModel("order", true),
                    PrintReceiptEnableModel("preparation", true)
                )
            )

            val cancelProduct = AutoPrintCondition(
                "pos_pay_first",
                "cancel_product",
                listOf(
                    PrintReceiptEnableModel("order", false),
                    PrintReceiptEnableModel("preparation", false),
                    PrintReceiptEnableModel("remove_dish_receipt", false)
                )
            )

            return AutoPrintModel(
                mutableListOf(
                    checkout,
                    thirdpartyNewOrderInput,
                    newOrderSelfPick,
                    newOrderSelfDelivery,
                    thirdPartyNewOrder,
                    cancelProduct
                )
            )
        }

        /**
         * Reads eMenuDefault, which is declared further down, during companion initialization.
         * This works because that getter builds its result from constants and reads no other
         * companion field; if it ever read these cached fields, it could see them still null.
         */
        private val eMenuModel : AutoPrintModel = eMenuDefault
        /**
         * Returns the cached shared instance. eMenuDefault gives a separately built model instead.
         */
        val eMenu get() = eMenuModel

        /**
         * These two models are built once from the Default getters above, and the eatAfterPay and
         * eatBeforePay accessors below hand out these same objects.
         */
        private val eatAfterPayModel: AutoPrintModel = eatAfterPayDefault
        private val eatBeforePayModel: AutoPrintModel = eatBeforePayDefault

        val eatAfterPay get() = eatAfterPayModel

        val eatBeforePay get() = eatBeforePayModel

        /**
         * Six e_menu conditions whose toggles match the new-order entries of eatBeforePayDefault,
         * without checkout, thirdparty_new_order_input or cancel_product.
         */
        val eMenuDefault get():AutoPrintModel {
            val newOrderToConfirm = AutoPrintCondition(
                "e_menu",
                "new_order_to_confirm",
                listOf(
                    PrintReceiptEnableModel("order", true)
                )
            )

            val newOrderAutoConfirm = AutoPrintCondition(
                "e_menu",
                "new_order_auto_confirm",
                listOf(
                    PrintReceiptEnableModel("order", true),
                    PrintReceiptEnableModel("preparation", true)
                )
            )

            val newOrderManualConfirm = AutoPrintCondition(
                "e_menu",
                "new_order_manual_confirm",
                listOf(
                    PrintReceiptEnableModel("order", false),
                    PrintReceiptEnableModel("preparation", true)
                )
            )

            val newOrderSelfPick = AutoPrintCondition(
                "e_menu",
                "new_order_self_pick",
                listOf(
                    PrintReceiptEnableModel("order", true),
                    PrintReceiptEnableModel("preparation", true)
                )
            )

            val newOrderSelfDelivery = AutoPrintCondition(
                "e_menu",
                "new_order_self_delivery",
                listOf(
                    PrintReceiptEnableModel("order", true),
                    PrintReceiptEnableModel("preparation", true)
                )
            )

            val thirdPartyNewOrder = AutoPrintCondition(
                "e_menu",
                "thirdparty_new_order",
                listOf(
                    PrintReceiptEnableModel("order", true),
                    PrintReceiptEnableModel("preparation", true)
                )
            )

            return AutoPrintModel(
                mutableListOf(
                    newOrderToConfirm,
                    newOrderAutoConfirm,
                    newOrderManualConfirm,
                    newOrderSelfPick,
                    newOrderSelfDelivery,
                    thirdPartyNewOrder
                )
            )
        }
    }
}
