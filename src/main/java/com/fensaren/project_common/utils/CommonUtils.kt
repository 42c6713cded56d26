package com.fensaren.project_common.utils

import com.blankj.utilcode.util.DeviceUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.Normalizer
import java.util.UUID

/** Small helpers around prices and ids shared by the checkout and payment code. */
object CommonUtils {

    /** A price in minor units with the shop's currency symbol, as PriceFormatter shows it. */
    fun formatPrice(amount: Long): String = PriceFormatter.formatWithSymbol(amount)

    /** Full-width and other compatibility characters (e.g. "１２．５") turned into their plain form. */
    fun normalize(value: String): String = Normalizer.normalize(value, Normalizer.Form.NFKC)

    /** A decimal amount ("12.34") in minor units: multiplied by [factor] (100 for cents), rounded half up. */
    fun toMinorUnits(value: String, factor: Double): Long =
        BigDecimal(value).multiply(BigDecimal.valueOf(factor)).setScale(0, RoundingMode.HALF_UP).toLong()

    /** A new id for a request that the other side must be able to tell apart (e.g. an ECR reference). */
    fun generateId(): String = UUID.randomUUID().toString().replace("-", "")

    /** This device's terminal number. */
    fun terminalNo(): String = DeviceUtils.getUniqueDeviceId()
}
