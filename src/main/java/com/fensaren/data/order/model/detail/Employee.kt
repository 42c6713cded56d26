/*
 * Read-only record of a name, remark and user id, each nullable.
 */
package com.fensaren.data.order.model.detail

data class Employee(
	val name: String?,
	val remark: String?,
	val user_id: String?
)
