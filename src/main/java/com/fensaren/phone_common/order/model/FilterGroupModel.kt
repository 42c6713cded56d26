/*
 * A titled group of filter options whose type can be a value of any kind.
 */
package com.fensaren.phone_common.order.model

data class FilterGroupModel(val title:String, val type: Any,val conditionList:List<FilterModel>)
