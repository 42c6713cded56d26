/*
 * Looks up, updates, checks and clears receipt templates by receipt_type, and defines the setting
 * status strings. Lookup and update scan receipt_template_list in order and act only on the first
 * template whose type matches. Checking reports enabled header or footer text or images with no
 * content, while clearing resets those that are disabled.
 */
@file:JvmName("ReceiptTemplateModelKt")

package com.fensaren.data.printer.model

/**
 * These are status values for template settings, and divide_receipt_by_dishes defaults to the off
 * value.
 */
const val print_template_setting_status_on: String = "on"
const val print_template_setting_status_off: String = "off"
const val print_template_setting_status_read_only: String = "read_only"
const val print_template_setting_status_unavailable: String = "unavailable"

/**
 * Returns the first template whose receipt_type equals type, or null when none matches.
 */
fun ReceiptTemplateModel.getReceiptByType(type: String): ReceiptTemplate? {
    receipt_template_list.forEach { receipt ->
        if (receipt.receipt_type == type) {
            return receipt
        }
    }
    return null
}

/**
 * Copies each section of receiptTemplate into the first matching entry in place and keeps that
 * entry's receipt_type. With no match nothing is added.
 */
fun ReceiptTemplateModel.setReceiptByType(type: String, receiptTemplate: ReceiptTemplate) {
    receipt_template_list.forEach { receipt ->
        if (receipt.receipt_type == type) {
            receipt.header = receiptTemplate.header
            receipt.basic_info = receiptTemplate.basic_info
            receipt.price_info = receiptTemplate.price_info
            receipt.product_info = receiptTemplate.product_info
            receipt.footer = receiptTemplate.footer
            receipt.divide_receipt_by_dishes = receiptTemplate.divide_receipt_by_dishes
            receipt.customer_info = receiptTemplate.customer_info
            return
        }
    }
}

/**
 * Checks the sections in order: header image, header text, footer text, footer image. It returns
 * 1, 2, 3 or 4 for the first one that is enabled but whose content is null or empty, or 0 if none
 * is. A null state counts as disabled. For example, if the header text and the footer image are
 * both empty, the result is 2.
 */
fun ReceiptTemplate.checkTextOrImageIsEmpty(): Int {
    if (header.status.getState(header.status.include_image) == true) {
        val model = header.image_setting
        if (model == null || model.base_64_image.isEmpty()) {
            //header - image
            return 1
        }
    }
    if (header.status.getState(header.status.include_text) == true) {
        val model = header.text_setting
        if (model == null || model.text.isEmpty()) {
            //header - text
            return 2
        }
    }
    if (footer.status.getState(footer.status.include_text) == true) {
        val model = footer.text_setting
        if (model == null || model.text.isEmpty()) {
            //footer - text
            return 3
        }
    }
    if (footer.status.getState(footer.status.include_image) == true) {
        val model = footer.image_setting
        if (model == null || model.base_64_image.isEmpty()) {
            //footer - image
            return 4
        }
    }
    return 0
}

/**
 * Resets content and spacing of each text or image setting whose include state is false or null;
 * null settings are skipped.
 */
fun ReceiptTemplate.clearTextOrImage() {
    if (header.status.getState(header.status.include_text) != true) {
        header.text_setting?.let {
            it.text = ""
            it.split_line_below = false
            it.blank_line_above = 0
        }
    }
    if (header.status.getState(header.status.include_image) != true) {
        header.image_setting?.let {
            it.split_line_below = false
            it.blank_line_above = 0
            it.base_64_image = ""
        }
    }
    if (footer.status.getState(footer.status.include_text) != true) {
        footer.text_setting?.let {
            it.text = ""
            it.split_line_below = false
            it.blank_line_above = 0
        }
    }
    if (footer.status.getState(footer.status.include_image) != true) {
        footer.image_setting?.let {
            it.split_line_below = false
            it.blank_line_above = 0
            it.base_64_image = ""
        }
    }
}

fun FooterFlag.isNotEmpty(): Boolean {
    return isShow(include_image) || isShow(include_order_id) || isShow(include_order_source) || isShow(include_order_time) || isShow(include_print_time) || isShow(include_text)
}

/**
 * True when isShow holds for at least one price line.
 */
fun PriceInfoFlag.isNotEmpty(): Boolean {
    return isShow(include_coupon) || isShow(include_delivery_fee) || isShow(include_extra_fee)
            || isShow(include_packing_fee) || isShow(include_product_amount) || isShow(include_tax) || isShow(include_total_amount)
}
