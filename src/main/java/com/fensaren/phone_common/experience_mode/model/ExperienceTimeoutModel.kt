/*
 * Timeout display state with a total duration in milliseconds, zero unless given.
 */
package com.fensaren.phone_common.experience_mode.model

data class ExperienceTimeoutModel(
    val totalTimeMillis: Long = 0,
    val isShow: Boolean
)
