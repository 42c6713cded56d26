/*
 * Defines the string codes that a user's permission list is matched against, plus extension
 * functions on a nullable User that answer access questions from its role and permissions. Every
 * check reads only those two properties through safe calls, so it can run on a missing user and
 * then returns false instead of throwing. Group checks pass when any one listed code is present,
 * and single checks need that exact code. No result is cached, so each call scans the list again.
 */
package com.fensaren.data.user.model

/**
 * Each value is compared with ==, so it must equal an entry of User.permissions exactly, case and
 * spelling included. The Kotlin name can be renamed freely, but editing the string changes which
 * users pass the checks below.
 */
const val permission_login = "login"
const val permission_place_order = "place_order"
const val permission_view_recent_order = "view_recent_order"
const val permission_view_history_order = "view_history_order"
const val permission_view_online_order = "view_online_order"
const val permission_cancel_order = "cancel_order"
const val permission_cancel_product = "cancel_product"
const val permission_view_table = "view_table"
const val permission_scan_bind_qrcode = "scan_bind_qrcode"
const val permission_discount = "discount"
const val permission_orderpin_review = "orderpin_review"
const val permission_view_orderpin_report = "view_orderpin_report"
const val permission_inventory = "inventory"
const val permission_payment_integration = "payment_integration"
const val permission_refund = "refund"
const val permission_check_out = "check_out"
const val permission_income = "income"
const val permission_set_account = "set_account"
const val permission_change_order_status = "change_order_status"
const val permission_system_generate_code = "system_generate_code"
const val permission_scan_table_code = "scan_table_code"
const val permission_special_discount = "special_discount"
const val permission_e_mail_setting = "e-mail_setting"
const val permission_warehouse_setting = "warehouse_setting"
const val permission_view_attendance_report = "view_attendance_report"
const val permission_attendance_handle = "attendance_handle"
const val permission_attendance_setting = "attendance_setting"
const val permission_inbound_stock = "inbound_stock"
const val permission_outbound_stock = "outbound_stock"
const val permission_stock_counting = "stock_counting"
const val permission_stock_item_setting = "stock_item_setting"
const val permission_cookbook_setting = "cookbook_setting"
const val permission_sipplier_list = "sipplier_list"
const val permission_view_package_report = "view_package_report"
const val permission_view_inventory_repport = "view_inventory_repport"
const val permission_view_stock_list = "view_stock_list"
const val permission_feature_manage = "feature_manage"
const val permission_newcomer_reward = "newcomer_reward"
const val permission_whatsapp_promotion = "whatsapp_promotion"
const val permission_coupon_record = "coupon_record"
const val permission_send_coupon = "send_coupon"
const val permission_self_pick_up_setting = "self_pick_up_setting"
const val permission_self_delivery_setting = "self_delivery_setting"
const val permission_third_party_delivery_setting = "third_party_delivery_setting"
const val permission_payment_setting = "payment_setting"
const val permission_table_setting = "table_setting"
const val permission_printer_setting = "printer_setting"
const val permission_qrcode_setting = "qrcode_setting"
const val permission_role_setting = "role_setting"
const val permission_loyalty_card_setting = "loyalty_card_setting"
const val permission_category_setting = "category_setting"
const val permission_product_setting = "product_setting"
const val permission_abnormal = "abnormal"
const val permission_promotion_page = "promotion_page"
const val permission_promotional_page_setting = "promotional_page_setting"
const val permission_coupon_manage = "coupon_manage"
const val permission_customer_list_management = "customer_list_management"
const val permission_customer_tag_management = "customer_tag_management"
const val permission_service = "service"
const val permission_to_normal = "to_normal"

/**
 * A null user gives a null role, which equals neither string, so the result is false. Any other
 * role, including a differently cased one, is also false.
 */
fun User?.isRoleSupplier(): Boolean =
    this?.role == "supplier" || this?.role == "sub_supplier"

/**
 * any stops at the first matching entry. A null user or null permissions falls through ?: to
 * false, and an empty list also gives false. For example, permissions ["send_coupon"] gives false
 * because only the two listed codes count.
 */
fun User?.permissionCoupon(): Boolean =
    this?.permissions?.any {
        it == permission_coupon_manage
                || it == permission_coupon_record
    } ?: false

/**
 * Any one of the account, role or attendance management codes grants this. view_attendance_report
 * alone gives false, since it is not in the list.
 */
fun User?.permissionStaff(): Boolean =
    this?.permissions?.any {
        it == permission_set_account
                || it == permission_role_setting
                || it == permission_attendance_handle
                || it == permission_attendance_setting
    } ?: false

/**
 * Passes on any of the nine stock-related codes. A list holding only "inventory" or
 * "view_package_report" gives false, because those constants are not compared here.
 */
fun User?.permissionInventory(): Boolean =
    this?.permissions?.any {
        it == permission_view_stock_list
                || it == permission_inbound_stock
                || it == permission_outbound_stock
                || it == permission_stock_counting
                || it == permission_stock_item_setting
                || it == permission_warehouse_setting
                || it == permission_cookbook_setting
                || it == permission_sipplier_list
                || it == permission_view_inventory_repport
    } ?: false

/**
 * contains is a single equality lookup. The ?: false covers a null user or null permissions, so
 * callers always get a non-null Boolean.
 */
fun User?.permissionQROrdering(): Boolean =
    this?.permissions?.contains(permission_qrcode_setting) ?: false

/**
 * The income code is in this group, so a user holding only that code and none of the setting codes
 * still gets true.
 */
fun User?.permissionOnlineSetting(): Boolean =
    this?.permissions?.any {
        it == permission_self_pick_up_setting
                || it == permission_self_delivery_setting
                || it == permission_income
                || it == permission_promotional_page_setting
    } ?: false

fun User?.permissionFeatureManage(): Boolean =
    this?.permissions?.contains(permission_feature_manage) ?: false

/**
 * True if either the customer list code or the customer tag code is present. If both are absent or
 * the list is null, the result is false.
 */
fun User?.permissionCustomer(): Boolean =
    this?.permissions?.any {
        it == permission_customer_list_management
                || it == permission_customer_tag_management
    } ?: false

/**
 * Only the exact payment_setting entry counts. payment_integration is a different code and does
 * not satisfy this check.
 */
fun User?.permissionPaymentSetting(): Boolean =
    this?.permissions?.contains(permission_payment_setting) ?: false

fun User?.permissionNewcomerReward(): Boolean =
    this?.permissions?.contains(permission_newcomer_reward) ?: false

fun User?.permissionLoyaltyCardSetting(): Boolean =
    this?.permissions?.contains(permission_loyalty_card_setting) ?: false

/**
 * Uses the same null handling as the other single-code checks. permission_service must appear as
 * an exact entry in the list.
 */
fun User?.permissionService(): Boolean =
    this?.permissions?.contains(permission_service) ?: false
