/*
 * One filter option, where isSelected is the only mutable field.
 */
package com.fensaren.phone_common.order.model

data class FilterModel(val nameResourceId:Int=0,val customName:String?="", val value:String, var isSelected:Boolean=false, val isDefault:Boolean = false)
