/*
 * Status strings matched against ExperienceModeInfoModel.status; isOpenExperienceMode checks for
 * the open one.
 */
@file:JvmName("ExperienceModeInfoModelKt")

package com.fensaren.data.shop.model

const val experience_mode_info_status_open = "open"

const val experience_mode_info_status_off = "off"
