/*
 * Injects isPrintAllProduct and spuList into ElreNorSelectProductActivity through the router's
 * parsers. For each parser in TheRouter.parserList, autowiredInject runs four lookups in fixed
 * order: unkeyed, then "is_print_all_product", for the Boolean; unkeyed, then "spu_list", for the
 * list. Each non-null result overwrites its field, so the last successful lookup across all
 * parsers decides the value. If none succeeds, the constructor defaults stay. Exceptions are
 * caught per lookup and printed only when TheRouter.isDebug is set.
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity

import androidx.annotation.Keep
import com.therouter.TheRouter
import com.therouter.router.AutowiredItem

@Keep
public object ElreNorSelectProductActivity__TheRouter__Autowired {
  @JvmStatic
  public val TAG: String = "Created by kymjs, and KSP Version is 1.3.0."

  @JvmStatic
  public val THEROUTER_APT_VERSION: String = "1.3.0"

  // Fills the activity's autowired fields from every registered parser
  @JvmStatic
  public fun autowiredInject(obj: Any) {
    // Only this activity type is handled; any other object leaves everything untouched.
    if (obj is ElreNorSelectProductActivity) {
      val activity = obj
      for (parser in TheRouter.parserList) {
        try {
          val createAutowired = AutowiredItem(
            "kotlin.Boolean",
            "",
            0,
            "",
              "com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.ElreNorSelectProductActivity",
              "isPrintAllProduct",
            false,
            "")
          // A null from the parser leaves the field unchanged, while a non-Boolean value throws
          // ClassCastException, which the catch below absorbs.
          val parseData = parser.parse("kotlin.Boolean",
              activity, createAutowired) as kotlin.Boolean?
          if (parseData != null) {
            activity.isPrintAllProduct = parseData
          }
        } catch (e: Exception) {
          // A failing lookup skips only itself; the remaining lookups and parsers still run.
          if (TheRouter.isDebug) {
            e.printStackTrace()
          }
        }
        // This keyed lookup runs after the unkeyed one and overrides it when both return a value.
        // The key is the same extra ElreNorActivity reads back in onActivityResult.
        try {
          val createAutowired = AutowiredItem(
            "kotlin.Boolean",
            "is_print_all_product",
            0,
            "",
              "com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.ElreNorSelectProductActivity",
              "isPrintAllProduct",
            false,
            "No desc.")
          val parseData = parser.parse("kotlin.Boolean",
              activity, createAutowired) as kotlin.Boolean?
          if (parseData != null) {
            activity.isPrintAllProduct = parseData
          }
        } catch (e: Exception) {
          if (TheRouter.isDebug) {
            e.printStackTrace()
          }
        }
        try {
          val createAutowired = AutowiredItem(
            "kotlin.collections.ArrayList<kotlin.String>",
            "",
            0,
            "",
              "com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.ElreNorSelectProductActivity",
              "spuList",
            false,
            "")
          // Generic arguments are erased at runtime, so this cast checks only that the value is an
          // ArrayList, not that its elements are strings.
          val parseData = parser.parse("kotlin.collections.ArrayList<kotlin.String>",
              activity, createAutowired) as kotlin.collections.ArrayList<kotlin.String>?
          if (parseData != null) {
            activity.spuList = parseData
          }
        } catch (e: Exception) {
          if (TheRouter.isDebug) {
            e.printStackTrace()
          }
        }
        // The key "spu_list" is the same one ElreNorActivity reads from the result. This
        // lookup overrides the unkeyed one when both succeed.
        try {
          val createAutowired = AutowiredItem(
            "kotlin.collections.ArrayList<kotlin.String>",
            "spu_list",
            0,
            "",
              "com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.ElreNorSelectProductActivity",
              "spuList",
            false,
            "No desc.")
          val parseData = parser.parse("kotlin.collections.ArrayList<kotlin.String>",
              activity, createAutowired) as kotlin.collections.ArrayList<kotlin.String>?
          if (parseData != null) {
            // Only null is rejected, so an empty list returned by a parser is still assigned.
            activity.spuList = parseData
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
