/*
 * Compile-time string constants naming two user roles and three permission codes, each described
 * by its trailing comment.
 */
package com.fensaren.data.user.model

const val user_role_supplier = "supplier" //供应商角色
const val user_role_sub_supplier = "sub_supplier" //子供应商角色

const val permission_more_setting = "more_setting" //有设置权限
const val permission_crm_send_coupon = "send_coupon" //有crm会员营销权限
const val permission_view_company_data = "view_company_data" //有查看营业额的权限
