/*
 * Drives a TSPL label printer through the POSConnect SDK as a singleton that holds one connection,
 * one TSPLPrinter and the current draw position. connect reuses a live printer or opens a new
 * device connection, and the TSPLPrinter is created only after that connection reports status 1,
 * so printText does nothing before then. Each print resets y, draws the rows stepped down in dots,
 * and sends one label. Left and right text share a row by padding it with spaces counted in
 * half-width units.
 */
package com.fensaren.hardware.usb_printer

import android.content.Context
import android.hardware.usb.UsbDevice
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.project_common.utils.PriceFormatter
import net.posprinter.IConnectListener
import net.posprinter.IDeviceConnection
import net.posprinter.POSConnect
import net.posprinter.TSPLPrinter

/**
 * 创厉标签打印机
 * 标签 50mm*30mm
 */

object TagPrinter {

    /**
     * 常数
     */
    const val size_height_30_mm = 30
    const val size_width_50_mm=50
    /**
     * At 8 dots per millimetre, the 50 mm label is 400 dots wide and 30 mm is 240 dots high.
     */
    const val size_1_mm_dot=8
    /**
     * Row width, in half-width units, that getFillSpaceText pads each two-part row up to.
     */
    const val rowMaxCharLength=28

    /**
     * Matches one character in U+4E00–U+9FA5, and getTextLength counts such a character as two
     * units.
     */
    private val regex_chinese = Regex("[\u4E00-\u9FA5]")
    private val sizeWidth = size_width_50_mm
    private val sizeHeight = size_height_30_mm
    //连接状态
    var tagPrinterStatus: MutableState<Int> = mutableStateOf(2241348)
    private var deviceConnection: IDeviceConnection? = null
    private var tsplPrinter: TSPLPrinter? = null
    //当前x、y坐标
    private var printX = 22
    /**
     * Starts 5 mm down (8 × 5 = 40 dots); getPrintY moves it down and resetPrintY puts it back.
     */
    private var printY = size_1_mm_dot * 5.toInt()

    /**
     * 连接打印机
     */
    public fun connect(context: Context, connectType: Int, connectInfo: String, connectListener: IConnectListener? = null,) {
        // The else branch and the run block both reconnect; run fires whenever the safe call
        // yields null, which includes having no printer yet.
        tsplPrinter?.checkConnection { ret ->
            if (ret == 1) {
                tagPrinterStatus.value = 1
            } else {
                connectPrinter(context, connectType, connectInfo, connectListener)
            }
        } ?: run {
            connectPrinter(context, connectType, connectInfo, connectListener)
        }
    }

    /**
     * 连接打印机
     */
    private fun connectPrinter(context: Context, connectType: Int, connectInfo: String,connectListener: IConnectListener?) {
        // Resets the observable state before each attempt, so it changes again only when the
        // connect callback reports.
        tagPrinterStatus.value = 2241348//status_default
        POSConnect.init(context)
        // Closes any earlier connection before it is replaced, so the old one is not left open.
        deviceConnection?.close()
        deviceConnection = POSConnect.createDevice(connectType)
        // The lambda's connectInfo shadows the parameter; status is copied into tagPrinterStatus
        // and then forwarded to the optional listener.
        deviceConnection?.connect(connectInfo) { status, connectInfo, message ->
            tagPrinterStatus.value = status
            if (status == 1) {
                // Wraps the new connection; until this runs, printText returns without output.
                tsplPrinter = TSPLPrinter(deviceConnection)
            }
            connectListener?.onStatus(status, connectInfo, message)
        }
    }

    /**
     * 文字打印
     */
    public fun printText(
        pickUpCode: String,
        dishName: String,
        spec: String,
        amount: String,
        orderType: String,
        orderTime: Long,
        feedLength: Int,
    ) {
        // Sets the label geometry and clears the buffer before drawing, so each label is built
        // from an empty buffer.
        val printer = tsplPrinter?.apply {
            setSize(sizeWidth, sizeHeight)//标签大小
            setGap(2.0,0.0)//纸间距
            setDirection(0.0)//打印方向
            setOffset(5.0)//标签偏移
            setDensity(1)//打印浓度
            calibrate(0, 0)//校色
            clearBuffer()//清除缓存
        }
        printer ?: return
        // printY is shared state in this object, so each label must start again at 40 dots
        // whatever was printed before.
        resetPrintY()
        printer.apply {
            //取餐码 服务方式
            var maxTextSize=2
            var text= getFillSpaceText(pickUpCode, orderType)
            drawText(printX, printY, "TSS24.BF2", 0, 1, maxTextSize, text)
            // Moves down 48 + 8 = 56 dots: title at 40, dish name at 96, spec at 152, then the
            // price row at 184 with a spec or at 152 without one.
            getPrintY(48)

            //商品名称
            maxTextSize=2
            drawText(printX, printY, "TSS24.BF2", 0, 1, maxTextSize, dishName)
            getPrintY(48)

            //规格
            if (spec.isNullOrBlank() ==false) {
                maxTextSize=1
                drawText(printX, printY, "TSS24.BF2", 0, 1, maxTextSize, spec)
                getPrintY(24)
            }

            //价格
            maxTextSize=1
            // Amount on the left and order time on the right as month-day hour:minute, padded to
            // the same row width.
            text=getFillSpaceText(amount,TimeUtils.millis2String(orderTime, "MM-dd HH:mm") )
            drawText(printX, printY, "TSS24.BF2", 0, 1, maxTextSize, text)

            printLabel(1)//打印数量
            // Feeds extra paper only for a positive length; zero or a negative value skips it.
            if (feedLength>0) {
                feed(feedLength)
            }
        }
    }

    private fun resetPrintY(){
        printY =  size_1_mm_dot * 5.toInt()
    }

    private fun getBaseUnitDot(font:String):Int{
        if (font == "TSS24.BF2") {
            return 24
        }
        if (font=="3") {
            return  16
        }
        return 16
    }

    private fun getMaxWidth(font:String):Int{
        return sizeWidth*  size_1_mm_dot  -getBaseUnitDot(font)
    }
    /**
     * y坐标，向下移动
     */
    private fun getPrintY(offset: Int){
        printY+=offset+ size_1_mm_dot
    }
    /**
     * Width in half-width units: "Pickup" is 6, and two matching Chinese characters are 4.
     */
    private fun getTextLength(text:String):Int{
        var len=0
        text.forEachIndexed { index, char ->
            if (regex_chinese.matches(char.toString())) {
                len+=2
            }else{
                len+=1
            }
        }
        return len
    }

    private fun getFillSpaceText(single: String, double: String): String {
        val text = StringBuilder(single)
        // Example: "#1001" (5) and "Pickup" (6) give 28 − 5 − 6 = 17.
        val fillSpaceCount = rowMaxCharLength - getTextLength(single) - getTextLength(double)
        // The inclusive range appends fillSpaceCount + 1 spaces, 18 in the example, for 29 units
        // in all; a negative count appends none, so over-long text is joined directly.
        for (i in 0..fillSpaceCount) {
            text.append(" ")
        }
        text.append(double)
        return text.toString()
    }

    public fun getDeviceList(context: Context): List<UsbDevice>? {
        return  POSConnect.getUsbDevices(context)
    }

    /**
     * 获取usb设备
     */
    @RequiresApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    fun getUsbDevice( vid: Int, pid: Int): UsbDevice? {
        // Returns the first device whose vendor and product IDs both match, or null when the list
        // is null or nothing matches.
        return getDeviceList(Utils.getApp())?.firstOrNull { it.vendorId == vid && it.productId == pid }
    }

    /**
     * Prints a fixed sample label with the current time; nothing is printed when no printer is
     * connected.
     */
    public fun testPrint(feedLength: Int){
        printText(
            pickUpCode="#1001" ,
            dishName="Test print tea",
            spec="big/sugar/ice",
            amount= PriceFormatter.formatWithSymbol(5500),
            orderType="Pickup",
            System.currentTimeMillis(),
            feedLength,
        )
    }
}
