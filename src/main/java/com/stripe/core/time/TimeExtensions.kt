/*
 * Extension functions move a ZonedDateTime to the first or last instant of its day, week, month or
 * year, keeping its zone; the period functions first pick the right date, then set its time of
 * day.
 */
package com.stripe.core.time

import java.time.LocalTime
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

/** Example: 01:15:00.000 shifts to 00:00:00.000 */
fun ZonedDateTime.withBeginningOfDay(): ZonedDateTime = truncatedTo(ChronoUnit.DAYS)

/** Example: 01:15:00.000 shifts to 23:59:59.999 */
fun ZonedDateTime.withEndOfDay(): ZonedDateTime =
    ZonedDateTime.of(this.toLocalDate(), LocalTime.MAX, this.zone)

/** Example: with [unit]=DAYS at Oct 09 shifts to Oct 09 00:00:00.000 */
fun ZonedDateTime.withStartOf(unit: ChronoUnit): ZonedDateTime =
    when (unit) {
            ChronoUnit.DAYS -> this
            // Monday is 1 and Sunday 7, so % 7 turns Sunday into 0 and weeks start on Sunday;
            // Wednesday (3) moves back 3 days to Sunday.
            ChronoUnit.WEEKS -> this.minusDays((dayOfWeek.value.toLong() % 7))
            ChronoUnit.MONTHS -> this.withDayOfMonth(1)
            ChronoUnit.YEARS -> this.withDayOfYear(1)
            else -> throw UnsupportedOperationException("$unit is not supported")
        }
        .withBeginningOfDay()

/** Example: with [unit]=DAYS at Oct 09 shifts to Oct 09 23:59:59.999 */
fun ZonedDateTime.withEndOf(unit: ChronoUnit): ZonedDateTime =
    when (unit) {
            ChronoUnit.DAYS -> this
            // Weeks end on Saturday: Wednesday (3) moves ahead 6 - 3 = 3 days, Sunday (0) ahead 6.
            ChronoUnit.WEEKS -> this.plusDays(6 - (dayOfWeek.value.toLong() % 7))
            // Jan 20 becomes Jan 1, then Feb 1, then Jan 31, so month length needs no lookup.
            ChronoUnit.MONTHS -> this.withDayOfMonth(1).plusMonths(1).minusDays(1)
            ChronoUnit.YEARS -> this.withDayOfYear(1).plusYears(1).minusDays(1)
            else -> throw UnsupportedOperationException("$unit is not supported")
        }
        .withEndOfDay()
