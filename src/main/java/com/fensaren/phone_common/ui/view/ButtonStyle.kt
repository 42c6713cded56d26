package com.fensaren.phone_common.ui.view

/**
 * 按钮外观样式：实心主色或描边强调色。
 */
enum class ButtonStyle { Primary, OutlineAccent }
