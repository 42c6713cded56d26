package com.fensaren.data.order.model

import com.fensaren.data.order.model.detail_v2.AdditionalCost

/**
 * The order detail's additional cost (amount, name, cal_method, tax) under the name the detail
 * models use for it.
 */
typealias AdditionalCostModel = AdditionalCost
