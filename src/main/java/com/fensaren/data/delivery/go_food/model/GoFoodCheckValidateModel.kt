/*
 * Token check response that overrides the envelope: getResultData() always returns null, and
 * success() is true only for a non-empty access_token, whatever the success field holds.
 */
package com.fensaren.data.delivery.go_food.model

class GoFoodCheckValidateModel<T>(
    var access_token: String? = "",
    var refresh_token: String? = null,
    var dbl_enabled: Boolean? = false
) : GoFoodBaseModel<T>() {

    override fun getResultData(): T? {
        return null
    }

    override fun success(): Boolean {
        return access_token?.let { return it.isNotEmpty() } ?: false
    }

}
