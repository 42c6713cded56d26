/*
 * Two string flags for customer name and phone, extending BaseFlag.
 */
package com.fensaren.data.printer.model

data class CustomerInfoFlag(
        var include_name: String = "",
        var include_phone_number: String = ""): BaseFlag()
