package com.fensaren.data.order.model

/**
 * All three parameters have defaults: id and value are empty strings, and imgs is null.
 */
data class Values(var id: String = "", var value: String = "", var imgs: List<String>? = null)
