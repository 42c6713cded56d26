/*
 * Plain record of a name, remark and user id, all defaulting to empty strings.
 */
package com.fensaren.data.order.model.detail_v2

data class Employee(
    var name: String = "",
    var remark: String = "",
    var user_id: String = ""
)
