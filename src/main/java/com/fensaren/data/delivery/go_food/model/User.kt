/*
 * Holds a user's identity, contact details, roles and hash values in a mutable data class whose
 * defaults let User() build an empty instance.
 */
package com.fensaren.data.delivery.go_food.model

import org.json.JSONObject

data class User(
    var email:                      String              = "",
    var full_name:                  String              = "",
    var id:                         String              = "",
    var permissions:                JSONObject?         = null,
    var phone:                      String              = "",
    var roles:                      List<String>        = listOf(),
    var user_id_hash:               String              = "",
    var user_phone_hash:            String              = ""
)
