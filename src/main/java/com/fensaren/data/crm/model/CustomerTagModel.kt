/*
 * Holds a tag's id, name and color; name defaults to an underscore.
 */
package com.fensaren.data.crm.model

import java.io.Serializable

data class CustomerTagModel(
    var color: String = "",
    var id: String = "",
    var name: String = "_"
): Serializable
