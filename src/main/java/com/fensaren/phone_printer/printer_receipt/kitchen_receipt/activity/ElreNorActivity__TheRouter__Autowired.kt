/*
 * Injects ElreNorActivity.elreNorModel through the router's parsers. For each parser in
 * TheRouter.parserList, autowiredInject runs two lookups for the field, first unkeyed and then
 * keyed "kitchen_receipt", and assigns any non-null result. The keyed lookup runs second, so its
 * value wins when both succeed, and later parsers overwrite earlier ones. When every lookup fails
 * or returns null, the field keeps its prior value.
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity

import androidx.annotation.Keep
import com.fensaren.phone_printer.bluetooth_printer.printer.model.ElreNorModel
import com.therouter.TheRouter
import com.therouter.router.AutowiredItem

@Keep
public object ElreNorActivity__TheRouter__Autowired {
  @JvmStatic
  public val TAG: String = "Created by kymjs, and KSP Version is 1.3.0."

  @JvmStatic
  public val THEROUTER_APT_VERSION: String = "1.3.0"

  // Fills the activity's autowired fields from every registered parser
  @JvmStatic
  public fun autowiredInject(obj: Any) {
    // Any other object is ignored without error.
    if (obj is ElreNorActivity) {
      val activity_elreNorModel = obj
      for (parser in TheRouter.parserList) {
        try {
          val createAutowired = AutowiredItem(
            "com.fensaren.phone_printer.bluetooth_printer.printer.model.ElreNorModel",
            "",
            0,
            "",
              "com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.ElreNorActivity",
              "elreNorModel",
            false,
            "")
          val parseData = parser.parse("com.fensaren.phone_printer.bluetooth_printer.printer.model.ElreNorModel",
              activity_elreNorModel, createAutowired) as ElreNorModel?
          if (parseData != null) {
            activity_elreNorModel.elreNorModel = parseData
          }
        } catch (e: Exception) {
          // A throwing parser or a failed cast only skips this lookup; the loop continues with the
          // next one.
          if (TheRouter.isDebug) {
            e.printStackTrace()
          }
        }
        try {
          val createAutowired = AutowiredItem(
            "com.fensaren.phone_printer.bluetooth_printer.printer.model.ElreNorModel",
            "kitchen_receipt",
            0,
            "",
              "com.fensaren.phone_printer.printer_receipt.kitchen_receipt.activity.ElreNorActivity",
              "elreNorModel",
            false,
            "No desc.")
          val parseData = parser.parse("com.fensaren.phone_printer.bluetooth_printer.printer.model.ElreNorModel",
              activity_elreNorModel, createAutowired) as ElreNorModel?
          if (parseData != null) {
            activity_elreNorModel.elreNorModel = parseData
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
