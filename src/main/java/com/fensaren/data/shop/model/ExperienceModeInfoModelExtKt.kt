/*
 * True only when status equals the open constant; a null status gives false.
 */
@file:JvmName("ExperienceModeInfoModelExtKt")

package com.fensaren.data.shop.model

fun ExperienceModeInfoModel.isOpenExperienceMode() = status == experience_mode_info_status_open
