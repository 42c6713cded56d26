/*
 * Translates print template tag keys into label text for receipts. Keys arrive as "new_print_"
 * followed by the name written inside a #[...] tag, which is how expandPrintTags builds them. Each
 * known key is looked up in the string resources through StringResources. A key with no entry
 * falls back to its own name, so a template still prints readable text when a tag has no
 * translation. Nothing is cached here, so every call does a fresh resource lookup.
 */
package app.printer.model

import app.common.StringResources
import com.fensaren.module_data.R

/**
 * Maps a full key such as "new_print_table" to its label text. Matching is exact and
 * case-sensitive: the guest labels are reached only by "new_print_Guest" and "new_print_Guests",
 * so a lowercase "new_print_guest" falls through to the else branch. Several keys read resources
 * whose names differ from the key. For example, "new_print_tips_sign" reads
 * R.string.new_print_signature, "new_print_bill_no" reads R.string.bill_number_bill_no and
 * "new_print_cash_total" reads R.string.cash_total. Before renaming a resource, check this table
 * rather than the key names.
 */
fun String.resolvePrintLabel(): String {
    // The else branch strips only a leading "new_print_" and returns the rest:
    // "new_print_total_qty" becomes "total_qty", and "Total", which has no prefix, comes back as
    // "Total". Because expandPrintTags always adds the prefix, an unknown tag #[abc] prints as the
    // raw text "abc" instead of failing. To add a label, add a branch here and a matching string
    // resource. The key must be "new_print_" followed by exactly what templates write between #[
    // and ].
    return when (this) {
        "new_print_address" -> StringResources.getString(R.string.new_print_address)
        "new_print_cash_total" -> StringResources.getString(R.string.cash_total)
        "new_print_sales_exclude_tax_fmt" ->
            StringResources.getString(R.string.new_print_sales_exclude_tax_fmt)

        "new_print_building" -> StringResources.getString(R.string.new_print_building)
        "new_print_location" -> StringResources.getString(R.string.new_print_location)
        "new_print_name" -> StringResources.getString(R.string.new_print_name)
        "new_print_door_number" -> StringResources.getString(R.string.new_print_door_number)
        "new_print_district" -> StringResources.getString(R.string.new_print_district)
        "new_print_street" -> StringResources.getString(R.string.new_print_street)
        "new_print_building_name" -> StringResources.getString(R.string.new_print_building_name)
        "new_print_building_number" -> StringResources.getString(R.string.new_print_building_number)
        "new_print_phone" -> StringResources.getString(R.string.new_print_phone)
        "new_print_refund_bill_no" -> StringResources.getString(R.string.new_print_refund_bill_no)
        "new_print_refund_items" -> StringResources.getString(R.string.new_print_refund_items)
        "new_print_refund_total" -> StringResources.getString(R.string.new_print_refund_total)

        "new_print_order_time" -> StringResources.getString(R.string.new_print_order_time)
        "new_print_expire_at_fmt" -> StringResources.getString(R.string.new_print_expire_at_fmt)
        "new_print_print_time" -> StringResources.getString(R.string.new_print_print_time)

        "new_print_tips_title" -> StringResources.getString(R.string.new_print_tips)
        "new_print_tips_other" -> StringResources.getString(R.string.new_print_other)
        "new_print_tips_ratio" -> StringResources.getString(R.string.new_print_tips_ratio)
        "new_print_tips_total" -> StringResources.getString(R.string.new_print_tips_total)
        "new_print_tips_amount" -> StringResources.getString(R.string.new_print_tips_amount)
        "new_print_tips_sign" -> StringResources.getString(R.string.new_print_signature)
        "new_print_tips_suggested_title" -> StringResources.getString(R.string.print_tips_suggested)

        "new_print_tax" -> StringResources.getString(R.string.new_print_tax)
        "new_print_company" -> StringResources.getString(R.string.new_print_company)
        "new_print_power_by_orderpin" ->
            StringResources.getString(R.string.new_print_power_by_orderpin)

        "new_print_voucher" -> StringResources.getString(R.string.new_print_voucher)
        "new_print_type" -> StringResources.getString(R.string.new_print_type)
        "new_print_order_discount" -> StringResources.getString(R.string.new_print_order_discount)

        "new_print_bill_no" -> StringResources.getString(R.string.bill_number_bill_no)
        "new_print_table" -> StringResources.getString(R.string.new_print_table)
        "new_print_num" -> StringResources.getString(R.string.new_print_num)
        "new_print_card" -> StringResources.getString(R.string.card)
        "new_print_customer" -> StringResources.getString(R.string.new_print_customer)
        "new_print_id_tran" -> StringResources.getString(R.string.new_print_id_tran)
        "new_print_delivery_fee" -> StringResources.getString(R.string.new_print_delivery_fee)
        "new_print_packing_fee" -> StringResources.getString(R.string.new_print_packing_fee)
        "new_print_service_fee" -> StringResources.getString(R.string.new_print_service_fee)
        "new_print_tax_summary" -> StringResources.getString(R.string.new_fee_tax_summary)
        "new_print_tax_amount_fmt" -> StringResources.getString(R.string.new_print_tax_amount_fmt)
        "new_print_taxable_amount" -> StringResources.getString(R.string.new_fee_taxable)
        "new_print_round_down" -> StringResources.getString(R.string.new_print_round_down)
        "new_print_orderpin_id" -> StringResources.getString(R.string.new_print_orderpin_id)
        "new_print_total_amount" -> StringResources.getString(R.string.new_print_total_amount)
        "new_print_product_amount" -> StringResources.getString(R.string.new_print_product_amount)
        "new_print_dishes_amount_exec_tax" ->
            StringResources.getString(R.string.new_print_dishes_amount_exec_tax)

        "new_print_product_amount_exc_tax" ->
            StringResources.getString(R.string.new_print_product_amount_exc_tax)

        "new_print_coupon" -> StringResources.getString(R.string.new_print_coupon)
        "new_print_cash_discount_amount" -> StringResources.getString(R.string.cash_discount)
        "new_print_special_discount_fmt" ->
            StringResources.getString(R.string.new_print_special_discount_fmt)

        "new_print_order_source" -> StringResources.getString(R.string.new_print_order_source)
        "new_print_print_source" -> StringResources.getString(R.string.new_print_print_source)
        "new_print_cash_price_total_amount" ->
            StringResources.getString(R.string.print_cash_price)

        "new_print_card_price_total_amount" ->
            StringResources.getString(R.string.print_card_price)

        "new_print_refund_time" -> StringResources.getString(R.string.new_print_refund_time)
        "new_print_refund_amount" -> StringResources.getString(R.string.new_print_refund_amount)
        "new_print_gratuity_amount" -> StringResources.getString(R.string.new_print_gratuity_amount)
        "new_print_card_total" -> StringResources.getString(R.string.card_total)
        "new_print_payment_method" -> StringResources.getString(R.string.new_print_payment_method)
        "new_print_e_invoice_qrcode_notes" ->
            StringResources.getString(R.string.new_print_e_invoice_qrcode_notes)

        "new_print_schedule" -> StringResources.getString(R.string.new_print_schedule)
        "new_print_Guest" -> StringResources.getString(R.string.new_print_guest)
        "new_print_Guests" -> StringResources.getString(R.string.new_print_guests)
        "new_print_order_id" -> StringResources.getString(R.string.print_order_id)
        "new_print_floor" -> StringResources.getString(R.string.new_print_floor)
        "new_print_subtotal" -> StringResources.getString(R.string.new_print_subtotal)
        "new_print_method" -> StringResources.getString(R.string.new_print_method)
        "new_print_change" -> StringResources.getString(R.string.new_print_change)
        "new_print_customer_detail" -> StringResources.getString(R.string.new_print_customer_detail)
        "new_print_remark" -> StringResources.getString(R.string.new_print_remark)
        "new_print_cash" -> StringResources.getString(R.string.cash)
        "new_print_server" -> StringResources.getString(R.string.server)

        else ->
            removePrefix("new_print_")
    }
}
