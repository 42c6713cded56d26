/*
 * Holds one customer's contact details, address lines, tags, tag ids, and owning shop and company
 * ids.
 */
package com.fensaren.data.crm.model

import java.io.Serializable

/**
 * Serializing a customer also serializes its tags, so CustomerTagModel must stay Serializable.
 */
data class CustomerModel(
    var address: List<String>? = null,
    var associate_user_id: String? = null,
    var email: String? = null,
    var name: String = "",
    var avatar: String? = null,
    var phone: String? = null,
    var remark: String? = null,
    var shop_id: String = "",
    var tags: List<CustomerTagModel>? = null,
    var tag_ids: List<String>? = null,
    var user_id: String? = null,
    var company_id: String = ""
) : Serializable
