/*
 * Declares the printer operations an implementation supplies: reset and start, line feeds, paper
 * cutting, plain text and lines, two- or three-column rows, and a hook for a status callback.
 */
package com.fensaren.hardware_sdk_middleware.printer

interface MobPrinter {
    // 开始打印
    fun startPrint()

    // 重置所有设定
    fun reset()

    // 换行，lines 为行数
    fun newLine(lines: Int = 1)

    // 切纸
    fun cutPaper()

    // 设定打印状态回调，打印机状态变化时触发
    fun setStatusCallback(statusCallback: MobPrinterStatusCallback)

    // 开始画内容
    fun printText(text: String)

    // 换行画内容
    fun printLine(text: String)

    // 分两栏
    fun printTwoColumns(leftText: String, rightText: String)

    // 分三栏
    fun printThreeColumns(leftText: String, midText: String, rightText: String)

    // 分三栏，需要对齐
    fun printAlignedColumns(leftText: String, midText: String, rightText: String)
}
