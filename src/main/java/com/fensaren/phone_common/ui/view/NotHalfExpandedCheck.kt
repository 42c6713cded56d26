/*
 * Accepts any sheet target except HalfExpanded, so sheets move only between hidden and expanded.
 */
package com.fensaren.phone_common.ui.view

import androidx.compose.material.ModalBottomSheetValue

object NotHalfExpandedCheck: (ModalBottomSheetValue) -> Boolean {
    override fun invoke(it: ModalBottomSheetValue): Boolean {
        return it != ModalBottomSheetValue.HalfExpanded
    }
}
