/*
 * Holds a nullable list of third-party terminal items, so callers must handle null as well as
 * empty.
 */
package com.fensaren.data.checkout.model

data class ThirdPartyTerminalListModel(val items: List<ThirdPartyTerminalItemModel>?)
