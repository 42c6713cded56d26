package tablequery

import com.fensaren.data.table.repository.TableRepository

/**
 * Body of the in-store table list (orderpin/table/v1/table/in_store) for the table screens: blank
 * filters are left out, a status is sent as a one-element list.
 */
fun TableRepository.fetchTables(
    shopId: String,
    keyword: String,
    groupId: String,
    status: String,
    isGroupSort: Boolean = false
): Map<String, Any> {
    val params = mutableMapOf<String, Any>("shop_id" to shopId)
    if (keyword.isNotBlank()) params["keyword"] = keyword
    if (groupId.isNotBlank()) params["group_id"] = groupId
    if (status.isNotBlank()) params["status"] = listOf(status)
    if (isGroupSort) params["is_group_sort"] = true
    return params
}
