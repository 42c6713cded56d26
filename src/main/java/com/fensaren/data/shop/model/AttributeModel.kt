package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

/** A dish attribute (e.g. size) with the values its SKUs choose from; names by language. */
data class AttributeModel(
    @SerializedName("attribute_id")
    val attributeId: String,
    val name: Map<String, String>,
    val values: List<AttributesItemModel>?,
)

/** One attribute value, as a SKU carries it. */
data class AttributesItemModel(
    @SerializedName("attribute_id")
    val attributeId: String,
    @SerializedName("value_id")
    val valueId: String,
    val name: Map<String, String>?,
)
