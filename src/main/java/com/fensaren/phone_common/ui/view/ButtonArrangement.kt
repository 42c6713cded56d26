package com.fensaren.phone_common.ui.view

/**
 * 按钮排列方式：垂直、水平或单个。
 */
enum class ButtonArrangement { Vertical, Horizontal, Single }
