/*
 * Holds one receipt type's print template, made of header, footer, customer, product and price
 * sections, with dish splitting starting at the off status.
 */
package com.fensaren.data.printer.model

data class ReceiptTemplate(
    var basic_info: BasicInfo = BasicInfo(),
    var customer_info: CustomerInfo = CustomerInfo(),
    var divide_receipt_by_dishes: String? = print_template_setting_status_off,
    var footer: Footer = Footer(),
    var header: Header = Header(),
    var price_info: PriceInfo = PriceInfo(),
    var product_info: ProductInfo = ProductInfo(),
    var receipt_type: String = ""
)
