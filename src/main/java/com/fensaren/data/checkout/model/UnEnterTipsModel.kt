/*
 * Top-level container: a nullable list of per-staff UnEnterTipsShiftModel groups.
 */
package com.fensaren.data.checkout.model

data class UnEnterTipsModel(
    val staffs : List<UnEnterTipsShiftModel>?
)
