/*
 * Print scope that defaults to printing all, with both scope-value lists empty.
 */
package com.fensaren.export_db.entity

data class PrintProductScope(

	var is_print_all : Boolean = true,
	var category_scope_values: List<String> = emptyList(),
	var spu_scope_values: List<String> = emptyList()

)
