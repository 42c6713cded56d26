/*
 * Gson model for a dictionary query result, holding an optional total and item list, where each
 * item carries a dict code, its description and a list of coded values.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

data class DictQueryModel(
    val total: Int?,
    val items: List<QueryItemModel>?,
) {
    data class QueryItemModel(
        @SerializedName("business_code") val businessCode: String?,
        val country: String?,
        @SerializedName("create_at") val createAt: Long?,
        @SerializedName("dict_code") val dictCode: String,
        @SerializedName("dict_desc") val dictDesc: String,
        @SerializedName("dict_values") val dictValues: List<DictValueModel>,
        val enable: Boolean?,
        val id: String,
        val remark: String?,
        @SerializedName("update_at") val updateAt: Long?,
    ) {
        /**
         * One code and description pair inside an item's dict_values list, with its creation and
         * update times held as nullable Long values.
         */
        data class DictValueModel(
            val code: String,
            @SerializedName("create_at") val createAt: Long?,
            val desc: String,
            val enable: Boolean?,
            val remark: String?,
            val sort: Int,
            @SerializedName("update_at") val updateAt: Long?,
        )
    }
}
