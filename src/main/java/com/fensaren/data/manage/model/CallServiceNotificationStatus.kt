/*
 * Two string constants that tell unhandled call-service notifications from handled ones.
 */
package com.fensaren.data.manage.model

const val call_service_notification_status_unhandled = "unhandled"
const val call_service_notification_status_handled = "handled"
