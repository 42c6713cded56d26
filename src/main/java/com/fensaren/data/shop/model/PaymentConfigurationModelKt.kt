@file:JvmName("PaymentConfigurationModelKt")

package com.fensaren.data.shop.model

/**
 * map builds a new list, so the copy's orderTypes is separate from the source's; the elements are
 * shared.
 */
fun AdditionalCostsListModel.copyAdditionalCostsModel() : AdditionalCostsListModel = AdditionalCostsListModel(
    name = name,
    value = value,
    orderTypes = orderTypes.map {
        it
    },
    takenType = takenType
)
