/*
 * Maps an Android Intent to the log schema, using empty strings for a missing action or component.
 */
package com.stripe.core.logging

import com.stripe.proto.model.observability.schema.android.Intent

fun android.content.Intent.toLogModel(): Intent =
    Intent(action.orEmpty(), component?.toShortString().orEmpty())
