package com.fensaren.phone_common.ui.view

/**
 * 状态提示对话框的类型：成功或警告。
 */
enum class StateTipsDialogType { Success, Warning }
