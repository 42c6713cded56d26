/*
 * Immutable state of one experience mode task: its type, its text, and whether it is enabled,
 * completed or next.
 */
package com.fensaren.phone_common.experience_mode.model

data class ExperienceModeTaskModel(
    val taskType: String,
    val text: String,
    val isEnable: Boolean, // 是否启用
    val isCompleted: Boolean, // 是否完成
    val isNext: Boolean // 是否是下一个任务
)
