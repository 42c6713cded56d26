/*
 * Holds one account, a nickname and user_id, both defaulting to empty strings.
 */
package com.fensaren.data.cash_box.model

data class AccountsModel(
    var nickname: String = "",
    var user_id: String = "",
)
