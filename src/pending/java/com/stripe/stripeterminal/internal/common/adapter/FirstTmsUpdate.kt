/*
 * Suspends until the TMS target version flow yields its first value, which may be null, and
 * returns it.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate
import kotlinx.coroutines.flow.first

internal suspend fun BbposAdapterLegacy.CheckForUpdateOperation.firstTmsUpdate(): ReaderSoftwareUpdate? = checkTmsTargetVersion(reader).first()
