/*
 * Builds localized labels for additional-cost and service-fee lines from string resources,
 * choosing the resource by the hasServiceFee flag and by whether a service fee rate text is given.
 */
package fee.calc

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R

fun formatAdditionalCost(hasServiceFee: Boolean, rate: String, taxName: String, costName: String): String {
    if (hasServiceFee) {
        return StringUtils.getString(R.string.common_additional_costs_and_tax, costName, rate, taxName)
    } else {
        return costName
    }
}

/**
 * An empty serviceFeeRate, the default, selects the variant without a rate; when hasServiceFee is
 * false, rate and name are not used.
 */
fun formatServiceFee(hasServiceFee: Boolean, serviceFeeRate: String = "", rate: String, name: String): String {
    if (hasServiceFee) {
        return if (serviceFeeRate.isNotEmpty()) StringUtils.getString(
            R.string.common_service_fee_and_rate, serviceFeeRate, rate, name
        ) else StringUtils.getString(R.string.common_service_fee, rate, name)
    } else {
        return if (serviceFeeRate.isNotEmpty()) StringUtils.getString(
            R.string.common_service_fee_and_rate_no_tax,  serviceFeeRate
        ) else StringUtils.getString(R.string.common_service_fee_no_tax)
    }
}
