/*
 * Carries one order's data to a print template; amounts and times are held as strings, while
 * packageFee is a Long and fees and taxes reuse order detail models.
 */
package com.fensaren.print_template.template_mob.model

import com.fensaren.data.order.model.detail_v2.ServiceFeeModel
import com.fensaren.data.order.model.detail_v2.TaxModel

/**
 * Every field is nullable, so each may be absent.
 */
data class TemplateDataModel(
    val additionCost: List<AdditionCostModel>?,
    val dishes: List<DisheModel>?, // 菜品列表
    val dishesAmount: String?, // 菜品总数量
    val orderId: String?, // 订单id
    val orderTime: String?, // 下单时间
    val pickupCode: String?,
    val orderType: String?, // 订单类型
    val printTime: String?,
    val shopName: String?, // 商户名称
    val tableNum: String?,
    val totalAmount: String?, // 菜品总金额
    val orderSource: String?, // 订单来源
    val payInfoList: List<TemplatePayInfo>?, // 支付信息
    val remark: String?,
    val packageFee: Long?,
    val serviceFee: ServiceFeeModel?, // 定制化费用
    val dishesTaxes: List<TaxModel>?,
)
