/*
 * Fills the routing parameters of a PlaceOrderActivity. autowiredInject asks every registered
 * router parser, in list order, for two Boolean and two String fields, and writes each non-null
 * result onto the activity. Each field is requested twice: first through an item with an empty
 * second argument, then through one naming a key such as table_id, so the later non-null answer
 * overwrites the earlier one. Fields that no parser answers keep their current values.
 */
package com.fensaren.phone_order.place_order.activity

import androidx.annotation.Keep

import com.therouter.TheRouter
import com.therouter.router.AutowiredItem

@Keep
object PlaceOrderActivity__TheRouter__Autowired{
  @JvmStatic
  val THEROUTER_APT_VERSION: String = "1.3.0"

  @JvmStatic
  val TAG: String = "Created by kymjs, and KSP Version is 1.3.0."

  /**
   * 依次使用所有已注册的解析器, 为 [PlaceOrderActivity] 的字段注入路由参数.
   *
   * @param obj 待注入的对象, 仅处理 PlaceOrderActivity 实例.
   */
  @JvmStatic
  fun autowiredInject(obj: Any){
    // Any other object returns untouched, so the call does nothing for it.
    if(obj !is PlaceOrderActivity) return
    // A later parser that yields non-null for a field replaces what an earlier parser wrote.
    for (parser in TheRouter.parserList) {
      // Each lookup has its own try block, so one failing parse does not skip the remaining
      // fields.
      try {
        (parser.parse<Boolean>("kotlin.Boolean", obj, AutowiredItem("kotlin.Boolean", "", 0, "", "com.fensaren.phone_order.place_order.activity.PlaceOrderActivity", "initShowOrderTypeSelect", false, ""), ))?.let {
          obj.initShowOrderTypeSelect = it
        }
      } catch (e: Exception) {
        // Outside debug mode the exception is dropped silently and the field keeps its value.
        if (TheRouter.isDebug) {
          e.printStackTrace()
        }
      }
      try {
        (parser.parse<Boolean>("kotlin.Boolean", obj, AutowiredItem("kotlin.Boolean", "", 0, "", "com.fensaren.phone_order.place_order.activity.PlaceOrderActivity", "skipOrderTypeSelectIfSingle", false, ""), ))?.let {
          obj.skipOrderTypeSelectIfSingle = it
        }
      } catch (e: Exception) {
        if (TheRouter.isDebug) {
          e.printStackTrace()
        }
      }
      // Example: if the empty-named item gave true and this keyed item gives false, the field ends
      // false.
      try {
        (parser.parse<Boolean>("kotlin.Boolean", obj, AutowiredItem("kotlin.Boolean", "init_show_order_type_select", 0, "", "com.fensaren.phone_order.place_order.activity.PlaceOrderActivity", "initShowOrderTypeSelect", false, "No desc."), ))?.let {
          obj.initShowOrderTypeSelect = it
        }
      } catch (e: Exception) {
        if (TheRouter.isDebug) {
          e.printStackTrace()
        }
      }
      try {
        (parser.parse<Boolean>("kotlin.Boolean", obj, AutowiredItem("kotlin.Boolean", "skip_order_type_select_if_single", 0, "", "com.fensaren.phone_order.place_order.activity.PlaceOrderActivity", "skipOrderTypeSelectIfSingle", false, "No desc."), ))?.let {
          obj.skipOrderTypeSelectIfSingle = it
        }
      } catch (e: Exception) {
        if (TheRouter.isDebug) {
          e.printStackTrace()
        }
      }
      // String fields follow the same two-step pattern for tableId and tableName.
      try {
        (parser.parse<String>("kotlin.String", obj, AutowiredItem("kotlin.String", "", 0, "", "com.fensaren.phone_order.place_order.activity.PlaceOrderActivity", "tableId", false, ""), ))?.let {
          obj.tableId = it
        }
      } catch (e: Exception) {
        if (TheRouter.isDebug) {
          e.printStackTrace()
        }
      }
      try {
        (parser.parse<String>("kotlin.String", obj, AutowiredItem("kotlin.String", "", 0, "", "com.fensaren.phone_order.place_order.activity.PlaceOrderActivity", "tableName", false, ""), ))?.let {
          obj.tableName = it
        }
      } catch (e: Exception) {
        if (TheRouter.isDebug) {
          e.printStackTrace()
        }
      }
      try {
        (parser.parse<String>("kotlin.String", obj, AutowiredItem("kotlin.String", "table_id", 0, "", "com.fensaren.phone_order.place_order.activity.PlaceOrderActivity", "tableId", false, "No desc."), ))?.let {
          obj.tableId = it
        }
      } catch (e: Exception) {
        if (TheRouter.isDebug) {
          e.printStackTrace()
        }
      }
      try {
        (parser.parse<String>("kotlin.String", obj, AutowiredItem("kotlin.String", "table_name", 0, "", "com.fensaren.phone_order.place_order.activity.PlaceOrderActivity", "tableName", false, "No desc."), ))?.let {
          obj.tableName = it
        }
      } catch (e: Exception) {
        if (TheRouter.isDebug) {
          e.printStackTrace()
        }
      }
    }
  }
}
