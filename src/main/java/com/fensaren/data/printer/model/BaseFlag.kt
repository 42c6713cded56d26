package com.fensaren.data.printer.model

/**
 * A receipt template section's switches: each include_* value is one of the
 * print_template_setting_status_* strings.
 */
open class BaseFlag {
    /** True for a shown element ("on", or "read_only" which is shown and locked), false for "off", null for any other value. */
    fun getState(value: String?): Boolean? = when (value) {
        print_template_setting_status_on, print_template_setting_status_read_only -> true
        print_template_setting_status_off -> false
        else -> null
    }

    fun isShow(value: String?): Boolean = getState(value) == true
}
