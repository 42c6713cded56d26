/*
 * Holds one bottom navigation tab: unselected and selected icon resources, title, page name, and
 * an optional shared badge flag.
 */
package com.fensaren.phone_app.main.model

import androidx.compose.runtime.MutableState

data class NavigationTabItemModel(
    val iconResourceUnSelected: Int,
    val iconResourceSelected: Int,
    val title: String,
    val pageName: String,
    val badgeState: MutableState<Boolean>? = null
)
