/*
 * Groups one print setting's receipts, all-products flag, optional SPU list and remark into one
 * Serializable object.
 */
package com.fensaren.phone_printer.bluetooth_printer.printer.model

import java.io.Serializable

class ElreNorModel(
    var id: Int = -1,
    val receiptList: List<OrderReceiptModel>,//联数
    val isPrintAllProducts: Boolean,// 打印全部商品:true, 或按照恢复纸顺序打印
    val spuList: List<String>? = null,
    val remark: String? = null,
) : Serializable
