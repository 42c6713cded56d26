/*
 * Maps a receive item's channel to display text, using a localized string for "cash" and the raw
 * channel, or empty text, otherwise.
 */
package com.fensaren.phone_report.main_report.model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.report.model.ReceiveItemModel
import com.fensaren.phone_report.R

fun ReceiveItemModel.getChannelName():String {
    return if(channel == "cash") {
        StringUtils.getString(R.string.report_cash)
    } else channel.orEmpty()
}
