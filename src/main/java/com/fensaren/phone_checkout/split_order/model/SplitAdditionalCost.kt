package com.fensaren.phone_checkout.split_order.model

import androidx.compose.runtime.MutableState
import com.fensaren.data.order.model.detail_v2.CallMethod
import com.fensaren.data.order.model.detail_v2.TaxModel

/**
 * SplitAdditionalCost holds the calculation for additional costs related to a split order.
 * @param amount Mutable state of the cost amount (allows UI updates).
 * @param name The name of the additional cost.
 * @param canSelect Indicates whether this additional cost can be selected.
 * @param isSelected Mutable state indicating whether the additional cost is selected (allows UI updates).
 * @param originalAmount The original amount of the additional cost.
 */
data class SplitAdditionalCost(
    val amount: MutableState<Long>,
    val name: String,
    val canSelect: Boolean,
    val isSelected: MutableState<Boolean>,
    val originalAmount: Long,
    val callMethod: CallMethod,
    val tax: TaxModel? = null
)
