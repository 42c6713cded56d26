/*
 * Pairs a username with a password as an immutable value with generated equality.
 */
package com.fensaren.phone_common.login.model

data class LoginInfoModel(
    val username: String,
    val password: String
)
