package com.fensaren.phone_common.experience_mode.model

import java.util.ArrayList

/**
 * Cached guide progress whose completed list is changed in place while the other fields are
 * reassigned; the all-completed flag starts false.
 */
class ExperienceModeGuideInfoCacheModel(
    val completedTaskList: ArrayList<String>,
    var nextTask: String,
    var hasShowTableExplain: Boolean,
    var isAllTaskCompleted: Boolean = false
)
