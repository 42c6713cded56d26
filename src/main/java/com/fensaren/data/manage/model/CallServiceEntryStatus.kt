/*
 * Single string constant, "on", for the open entry status.
 */
package com.fensaren.data.manage.model

const val call_service_status_open = "on"
