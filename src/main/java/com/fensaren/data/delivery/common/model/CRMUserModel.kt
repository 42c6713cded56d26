package com.fensaren.data.delivery.common.model

/**
 * A CRM user's id, name and phone, whose property names double as JSON keys.
 */
data class CRMUserModel(
    val user_id: String,
    val name: String,
    val phone: String
)
