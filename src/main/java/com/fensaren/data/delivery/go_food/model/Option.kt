/*
 * A selectable entry with code, texts, a selected flag and a Confirmation; no field is nullable.
 */
package com.fensaren.data.delivery.go_food.model

data class Option (
	var code: String = "",
	var confirmation: Confirmation = Confirmation(),
	var description: String = "",
	var selected: Boolean = false,
	var title: String = ""
)
