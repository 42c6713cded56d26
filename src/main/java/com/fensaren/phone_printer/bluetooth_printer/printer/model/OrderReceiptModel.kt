package com.fensaren.phone_printer.bluetooth_printer.printer.model

import com.fensaren.phone_common.printer.PaperType
import java.io.Serializable

// 不同的票据类型
class OrderReceiptModel(
    val pagerType: PaperType,
    var quantity: Int, /* 联数 */
) : Serializable {
}
