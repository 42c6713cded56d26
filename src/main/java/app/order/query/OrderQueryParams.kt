/*
 * Builds the parameter maps sent with order list queries. Each builder always writes shop_id and a
 * page size, then adds each optional filter only when it is non-null and, for strings and lists,
 * not blank or empty. Some single strings are wrapped into one-element lists. The OrderRepository
 * receiver is never read, so the functions only take their inputs from their parameters.
 */
package app.order.query

import com.fensaren.data.order.repository.OrderRepository

/**
 * anchor_id is put in without a blank check, unlike keywords, and this builder sends no page_num.
 */
fun OrderRepository.buildAnchorOrderParams(
    shopId: String,
    keywords: String? = null,
    statusList: List<*>? = null,
    deliveryMethod: String? = null,
    orderAtStart: Long? = null,
    orderAtEnd: Long? = null,
    anchor_id: String = "",
    platformList: List<*>? = null,
    isOnlyThirdparty: Boolean? = null,
    pageSize: Int = 20
): Map<String, Any> {
    val params = mutableMapOf<String, Any>()
    params["shop_id"] = shopId
    params["page_size"] = pageSize
    params["anchor_id"] = anchor_id
    keywords?.let { if (it.isNotBlank()) params["keywords"] = it }
    statusList?.let { if (it.isNotEmpty()) params["status_list"] = it }
    deliveryMethod?.let { if (it.isNotBlank()) params["delivery_method"] = it }
    // Both timestamps are added whenever they are non-null, 0 included, and nothing checks that
    // start is before end.
    orderAtStart?.let { params["order_at_start"] = it }
    orderAtEnd?.let { params["order_at_end"] = it }
    platformList?.let { if (it.isNotEmpty()) params["platform_list"] = it }
    // Only null leaves the key out, so false is still sent.
    isOnlyThirdparty?.let { params["is_only_thirdparty"] = it }
    return params
}

fun OrderRepository.buildPagedOrderParams(
    shopId: String,
    keyword: String? = null,
    orderTypes: String? = null,
    statuses: List<*>? = null,
    paymentMethod: String? = null,
    pageNum: Int = 1,
    pageSize: Int = 20
): Map<String, Any> {
    val params = mutableMapOf<String, Any>()
    params["shop_id"] = shopId
    params["page_num"] = pageNum
    params["page_size"] = pageSize
    keyword?.let { if (it.isNotBlank()) params["keyword"] = it }
    // A non-blank type becomes a one-element list, so "A" is sent as ["A"]. A blank type drops the
    // key.
    orderTypes?.let { if (it.isNotBlank()) params["order_types"] = listOf(it) }
    statuses?.let { if (it.isNotEmpty()) params["statuses"] = it }
    paymentMethod?.let { if (it.isNotBlank()) params["payment_method"] = it }
    return params
}

/**
 * This works like buildPagedOrderParams, except statuses and sources arrive as single strings and
 * each is wrapped the same way orderTypes is.
 */
fun OrderRepository.buildPagedOrderFilterParams(
    shopId: String,
    keyword: String? = null,
    orderTypes: String? = null,
    statuses: String? = null,
    sources: String? = null,
    pageNum: Int = 1,
    pageSize: Int = 20
): Map<String, Any> {
    val params = mutableMapOf<String, Any>()
    params["shop_id"] = shopId
    params["page_num"] = pageNum
    params["page_size"] = pageSize
    keyword?.let { if (it.isNotBlank()) params["keyword"] = it }
    orderTypes?.let { if (it.isNotBlank()) params["order_types"] = listOf(it) }
    statuses?.let { if (it.isNotBlank()) params["statuses"] = listOf(it) }
    sources?.let { if (it.isNotBlank()) params["sources"] = listOf(it) }
    return params
}
