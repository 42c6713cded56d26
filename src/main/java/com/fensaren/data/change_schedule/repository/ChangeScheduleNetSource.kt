/*
 * Wraps a ChangeScheduleApi so the extension functions in this package can call it.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.data.change_schedule.ChangeScheduleApi
import com.fensaren.project_common.net.NetSource

class ChangeScheduleNetSource(val changeScheduleApi: ChangeScheduleApi) : NetSource
