/*
 * Named extra whose id and name may be null, while values defaults to an empty list.
 */
package com.fensaren.data.order.model.detail_v2

data class ExtraModel(
  var id: String? = "",
  var name: String? = "",
  var values: List<ExtraValuesModel> = emptyList()
)
