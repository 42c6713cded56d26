/*
 * String tags for cloud printing: paper types, order levels and customer receipt types, grouped by
 * prefix; each is a plain lowercase string, compared or passed exactly as written.
 */
package com.fensaren.data.order.model.cloud_print

const val cloud_printer_paper_type_checkout = "checkout"

const val cloud_printer_paper_type_kitchen = "kitchen"

const val cloud_printer_paper_type_customer = "customer"

/**
 * The delivery-order paper type uses the tag "order", not "delivery".
 */
const val cloud_printer_paper_type_delivery_order = "order"

// 打印级别：父单 parent，子单 sub，原始e-menu单 origin
const val cloud_printer_order_level_parent_order = "parent"

const val cloud_printer_order_level_sub_order = "sub"

const val cloud_printer_order_level_e_menu_order = "origin"

// Cloud Customer Receipt type
const val cloud_print_type_customer_in_store = "in-store"
const val cloud_print_type_customer_take_away = "take-away"
const val cloud_print_type_customer_delivered = "merchant-delivered"
