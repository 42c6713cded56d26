package com.fensaren.data.pay.pax_si.model

/**
 * POJO class used to serialize request when using Gson.
 *
 * @param id Unique id to identify the request
 * @param method Name of the method to call to the server
 * @param details Object that will be serialized by Gson to fill "details" JSON property.
 */
data class CommonRequest(val id: String, val method: String, val details: Any?)
