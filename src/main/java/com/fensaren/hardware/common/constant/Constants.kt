/*
 * Dash strings of different lengths used as divider lines in printed or laid-out text.
 */
package com.fensaren.hardware.common.constant

const val divider = "--------------------------------"

const val dividerSolid = ""

const val dividerLong = "------------------------------------------------"

const val dividerAdd = "--------------"
