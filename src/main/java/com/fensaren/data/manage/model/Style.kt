/*
 * Holds nullable message display settings: button text, pop-up image and end value, and a red dot
 * flag.
 */
package com.fensaren.data.manage.model

data class Style(
    val button_text: String?,
    val pop_up_image: String?,
    val red_dot: Boolean?,
    val pop_up_end: Long?,
)
