/*
 * Fee type and value are both nullable with no defaults, so callers must pass both, even if only
 * null.
 */
package com.fensaren.data.checkout.model

data class ApplicationFeeInfoModel(
    val fee_type: String?,
    val value: Long?
)
