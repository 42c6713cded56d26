package com.fensaren.phone_common.ui.view

/**
 * 按钮尺寸：小/中/大/对话框/超大。
 */
enum class ButtonSize { Small, Medium, Large, Dialog, ExtraLarge }
