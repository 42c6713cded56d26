/*
 * Converts epoch seconds, instants and TimeZone values into java.time zoned and local date types,
 * routing every TimeZone through one zoneId conversion.
 */
package com.stripe.jvmcore.time

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.TimeZone

object TimeUtil {
    fun epochSecondToZonedDateTime(
        epochSecond: Long,
        zoneId: ZoneId,
    ): ZonedDateTime = ZonedDateTime.ofInstant(Instant.ofEpochSecond(epochSecond), zoneId)

    fun epochSecondToZonedDateTime(
        epochSecond: Long,
        timeZone: TimeZone,
    ): ZonedDateTime = epochSecondToZonedDateTime(epochSecond, zoneId(timeZone))

    /**
     * TimeZone.getTimeZone turns unrecognised IDs into GMT.
     */
    fun zoneId(timeZoneId: String): ZoneId = zoneId(TimeZone.getTimeZone(timeZoneId))

    /**
     * SHORT_IDS lets ZoneId.of accept three-letter IDs like EST.
     */
    fun zoneId(tz: TimeZone): ZoneId = ZoneId.of(tz.id, ZoneId.SHORT_IDS)

    fun localDate(
        instant: Instant,
        tz: TimeZone,
    ): LocalDate = instant.atZone(zoneId(tz)).toLocalDate()
}
