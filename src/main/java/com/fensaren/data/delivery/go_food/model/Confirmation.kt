/*
 * Holds the texts and deeplink for a confirmation prompt; each field defaults to an empty string.
 */
package com.fensaren.data.delivery.go_food.model

data class Confirmation(
    var accept_cta_text: String = "",
    var description: String = "",
    var education_cta_text: String = "",
    var education_deeplink: String = "",
    var title: String = ""
)
