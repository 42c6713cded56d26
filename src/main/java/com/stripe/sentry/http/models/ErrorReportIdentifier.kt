/*
 * Wraps a single string id in a type that kotlinx.serialization can serialize.
 */
package com.stripe.sentry.http.models

import kotlinx.serialization.Serializable

@Serializable
data class ErrorReportIdentifier(
    val id: String
)
