package com.fensaren.project_common.log

/**
 * 日志过滤器
 * @property tags 日志标签
 * @property funcID 指定日志的功能 ID，默认为 0
 * @property subFuncID 指定日志的子功能 ID，可为空，默认为 0
 */
data class LogFilter(
    var funcID: Int = 0,
    var subFuncID: Int? = 0,
    var tags: MutableList<String>
)
