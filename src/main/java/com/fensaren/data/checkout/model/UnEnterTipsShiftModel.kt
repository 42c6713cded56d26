/*
 * Groups one staff member's items under staff_id and staff_name; items may be null.
 */
package com.fensaren.data.checkout.model

data class UnEnterTipsShiftModel(
    val items : List<UnEnterTipsItemModel>?,
    val staff_id : String?,
    val staff_name : String?
)
