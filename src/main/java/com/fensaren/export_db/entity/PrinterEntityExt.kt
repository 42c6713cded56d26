/*
 * Computes how many characters fit across the paper and splits that width into column widths for a
 * printed row; the four returned widths always add up to getMaxPaperWidth.
 */
package com.fensaren.export_db.entity

/**
 * The brand parameter is used, not this.printer_brand; tian_yu_big returns 80 regardless of
 * print_width, while others subtract an offset, e.g. imin with nonzero print_width gives 48 - 2 =
 * 46.
 */
fun PrinterEntity.getMaxPaperWidth(brand: String): Int {
    if (brand == printer_brand_tian_yu_big) {
        return 80
    }
    val newOffset:Int
    if (brand == printer_brand_tian_yu) {
        newOffset = 1
    }else if (brand == printer_brand_imin) {
        newOffset = 2
    } else {
        newOffset = if (this.printer_type == printer_type_usb) 1 else 0
    }
    if (this.print_width == 0) {
        return 32 - (newOffset)
    } else {
        return 48 - (newOffset)
    }
}

/**
 * Counts outside 1 to 3, including 0, take the four-column branch: max 32 gives 14, 5, 5, 8;
 * unused slots stay 0.
 */
fun PrinterEntity.getPrintPaperWidth(count: Int, brand: String): List<Int> {
    var valueA = 0
    var valueB = 0
    var valueC = 0
    var valueD = 0
    val maxPaperWidth = this.getMaxPaperWidth(brand)

    when (count) {
        1 -> {
            valueA = maxPaperWidth
        }

        2 -> {
            val per: Double = if (this.print_width == 0) 1.45 else 1.45
            valueA = (maxPaperWidth / per).toInt()
            valueB = maxPaperWidth - valueA
        }

        3 -> {
            val valueA1: Double = if (this.print_width == 0) 1.85 else 2.15
            val valueB1 = 3.2
            valueA = (maxPaperWidth / valueA1).toInt()
            valueC = (maxPaperWidth / valueB1).toInt()
            valueB = maxPaperWidth - valueA - valueC
        }

        else -> {
            val valueA1: Double = if (this.print_width == 0) 2.25 else 2.45
            valueA = (maxPaperWidth / valueA1).toInt()
            valueD = (maxPaperWidth / 4.0).toInt()
            valueC = maxPaperWidth - valueA - valueD
            valueB = ((maxPaperWidth - valueA - valueD) / 2.0).toInt()
            valueC = valueC - valueB
        }
    }
    return listOf(valueA, valueB, valueC, valueD)

}
