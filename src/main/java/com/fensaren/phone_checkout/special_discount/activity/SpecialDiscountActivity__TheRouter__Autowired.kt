/*
 * Copies route parameters into the four fields of a SpecialDiscountActivity. For every parser in
 * TheRouter.parserList it makes eight attempts, two per field: one with an empty key and one with
 * the field's route key, such as "dish_list". A non-null result overwrites the field, so later
 * attempts and later parsers win over earlier ones. A field with no value keeps its constructor
 * default. Each attempt sits in its own try, so one failed parse does not stop the others.
 */
package com.fensaren.phone_checkout.special_discount.activity

import androidx.annotation.Keep
import com.therouter.TheRouter
import com.therouter.router.AutowiredItem

@Keep
object SpecialDiscountActivity__TheRouter__Autowired {
    /**
     * These are descriptive labels only; nothing here reads them.
     */
    @JvmStatic
    val TAG = "Created by jdoe, and KSP Version is 1.3.0."

    @JvmStatic
    val THEROUTER_APT_VERSION = "1.3.0"

    /**
     * Takes Any so one entry point fits every owner; objects other than SpecialDiscountActivity
     * are left untouched.
     */
    @JvmStatic
    fun autowiredInject(obj: Any) {
        if (obj is SpecialDiscountActivity) {
            val owner = obj
            // Parser order matters: a value from a later parser replaces one set by an earlier
            // parser.
            for (provider in TheRouter.parserList) {
                try {
                    // This item names the Boolean type, an empty route key, the owning class and
                    // the field isDishesInclusiveTax.
                    provider.parse<Boolean?>(
                        "kotlin.Boolean",
                        owner,
                        AutowiredItem("kotlin.Boolean", "", 0, "", "com.fensaren.phone_checkout.special_discount.activity.SpecialDiscountActivity", "isDishesInclusiveTax", false, ""),
                    )?.let {
                        // Only a non-null parse result is written, so a missing parameter leaves
                        // the current value in place.
                        owner.isDishesInclusiveTax = it
                    }
                } catch (e: Exception) {
                    // Parse errors are swallowed, and the stack trace prints only in debug mode.
                    // The loop then moves on to the next attempt.
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }
                try {
                    // This is the same empty-key attempt, for isTaxDiscounted.
                    provider.parse<Boolean?>(
                        "kotlin.Boolean",
                        owner,
                        AutowiredItem("kotlin.Boolean", "", 0, "", "com.fensaren.phone_checkout.special_discount.activity.SpecialDiscountActivity", "isTaxDiscounted", false, ""),
                    )?.let {
                        owner.isTaxDiscounted = it
                    }
                } catch (e: Exception) {
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }
                try {
                    // Second attempt for isDishesInclusiveTax, now with the route key
                    // is_dishes_inclusive_tax. It runs after the empty-key attempt, so its
                    // non-null value takes precedence.
                    provider.parse<Boolean?>(
                        "kotlin.Boolean",
                        owner,
                        AutowiredItem("kotlin.Boolean", "is_dishes_inclusive_tax", 0, "", "com.fensaren.phone_checkout.special_discount.activity.SpecialDiscountActivity", "isDishesInclusiveTax", false, "No desc."),
                    )?.let {
                        owner.isDishesInclusiveTax = it
                    }
                } catch (e: Exception) {
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }
                try {
                    // Keyed attempt for isTaxDiscounted under is_tax_discounted.
                    provider.parse<Boolean?>(
                        "kotlin.Boolean",
                        owner,
                        AutowiredItem("kotlin.Boolean", "is_tax_discounted", 0, "", "com.fensaren.phone_checkout.special_discount.activity.SpecialDiscountActivity", "isTaxDiscounted", false, "No desc."),
                    )?.let {
                        owner.isTaxDiscounted = it
                    }
                } catch (e: Exception) {
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }
                try {
                    // The String fields follow the same two-step pattern, with the empty key
                    // first.
                    provider.parse<String?>(
                        "kotlin.String",
                        owner,
                        AutowiredItem("kotlin.String", "", 0, "", "com.fensaren.phone_checkout.special_discount.activity.SpecialDiscountActivity", "dishList", false, ""),
                    )?.let {
                        owner.dishList = it
                    }
                } catch (e: Exception) {
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }
                try {
                    provider.parse<String?>(
                        "kotlin.String",
                        owner,
                        AutowiredItem("kotlin.String", "", 0, "", "com.fensaren.phone_checkout.special_discount.activity.SpecialDiscountActivity", "specialDiscountSettingList", false, ""),
                    )?.let {
                        owner.specialDiscountSettingList = it
                    }
                } catch (e: Exception) {
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }
                try {
                    // dish_list holds the JSON dish array that SpecialDiscountActivity parses into
                    // CheckoutSplitDishesModel items.
                    provider.parse<String?>(
                        "kotlin.String",
                        owner,
                        AutowiredItem("kotlin.String", "dish_list", 0, "", "com.fensaren.phone_checkout.special_discount.activity.SpecialDiscountActivity", "dishList", false, "No desc."),
                    )?.let {
                        owner.dishList = it
                    }
                } catch (e: Exception) {
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }
                try {
                    // special_discount_setting_list holds the JSON settings array that is parsed
                    // into SpecialDiscountSettingModel items.
                    provider.parse<String?>(
                        "kotlin.String",
                        owner,
                        AutowiredItem("kotlin.String", "special_discount_setting_list", 0, "", "com.fensaren.phone_checkout.special_discount.activity.SpecialDiscountActivity", "specialDiscountSettingList", false, "No desc."),
                    )?.let {
                        owner.specialDiscountSettingList = it
                    }
                } catch (e: Exception) {
                    if (TheRouter.isDebug) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
