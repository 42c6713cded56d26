/*
 * Named string values for a shift feature status; only these two are defined.
 */
package com.fensaren.data.change_schedule.model

const val shift_feature_status_closed = "closed"

const val shift_feature_status_activated = "activated"
