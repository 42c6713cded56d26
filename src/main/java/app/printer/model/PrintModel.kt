/*
 * Turns receipt blocks into lists of printer command chunks. buildDocument puts an init command
 * first, then appends each block's output from buildBlockCommands. That function either expands a
 * Tests block's children or builds a single block through buildModelCommands. buildModelCommands
 * emits a byte array of alignment, size and bold bytes first, then an image, a QR code or an
 * encoded text payload, choosing charsets from the app language.
 */
package app.printer.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import app.printer.BitmapRasterizer
import app.printer.EscPosCommandBuilder
import app.printer.PrinterCommands
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.data.printer.common_template.CommonPrintType
import java.nio.charset.Charset

/** 把 Base64 图片内容解码为位图 */
fun CommonPrintModel.decodeImage(): Bitmap? {
    // The content must hold exactly one comma, which splits a header from the Base64 payload; no
    // comma or extra commas give null.
    val imagePart = getPlainText().split(",")
    return if (imagePart.size == 2) {
        try {
            // Malformed Base64 throws here and is caught below; bytes that are not an image make
            // decodeByteArray return null instead.
            val decodedBytes = Base64.decode(imagePart[1], Base64.DEFAULT)
            BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    } else {
        null
    }
}

fun CommonPrintModel.toImageBytes(): ByteArray? {
    return decodeImage()?.let { BitmapRasterizer.toPrintBytes(it, 256, 0) }
}

/** 构造单个模型的打印指令 */
private fun CommonPrintModel.buildModelCommands(): List<Any> {
    val constructedCommand: MutableList<Byte> = mutableListOf()
    // 对齐方式
    when (align) {
        "left" -> {
            // Writes the alignment choice, 0, 1 or 2, into byte 2 of the align command; unknown
            // align strings fall back to 0, as for left.
            PrinterCommands.alignCommand()[2] = 0
            constructedCommand.addAll(PrinterCommands.alignCommand().toList())
        }

        "center" -> {
            PrinterCommands.alignCommand()[2] = 1
            constructedCommand.addAll(PrinterCommands.alignCommand().toList())
        }

        "right" -> {
            PrinterCommands.alignCommand()[2] = 2
            constructedCommand.addAll(PrinterCommands.alignCommand().toList())
        }

        else -> {
            PrinterCommands.alignCommand()[2] = 0
            constructedCommand.addAll(PrinterCommands.alignCommand().toList())
        }
    }

    // 字体缩放
    when {
        // Size byte is 0x00 when both scales are 0, 0x11 when both are 1, and 0x01 otherwise, so
        // scaleWidth 1 with scaleHeight 0 gets 0x01.
        scaleWidth == 0 && scaleHeight == 0 -> PrinterCommands.sizeCommand()[2] = 0x00
        scaleWidth == 1 && scaleHeight == 1 -> PrinterCommands.sizeCommand()[2] = 0x11
        else -> PrinterCommands.sizeCommand()[2] = 0x01
    }
    constructedCommand.addAll(PrinterCommands.sizeCommand().toList())

    // 是否加粗
    PrinterCommands.boldCommand()[2] = if (bold) 0x01.toByte() else 0x00.toByte()
    constructedCommand.addAll(PrinterCommands.boldCommand().toList())

    // 构造指令
    val command: MutableList<Any> = mutableListOf()
    command.add(constructedCommand.toByteArray())

    // 拼接图片、二维码或文本
    when {
        type == CommonPrintType.Image -> {
            val byteImage = toImageBytes()
            // An undecodable image adds nothing, leaving only the style chunk.
            if (byteImage != null) command.add(byteImage)
        }

        type == CommonPrintType.QRCode -> {
            command.add(encodeQRCode())
        }

        else -> {
            // Text goes through the barcode builder with the language's charset and code page, and
            // the scales pass through as width and height; a null result leaves only the style
            // chunk.
            val charset = getCharsetName(getSystemLanguage())
            val codePage = getCodePageNumber(getSystemLanguage())
            val barcodeCommand = EscPosCommandBuilder.buildBarcodeCommand(
                barcodeStr = content,
                encoding = charset,
                codebar = codePage,
                width = scaleWidth,
                height = scaleHeight,
                position = 0
            )
            if (barcodeCommand != null) {
                command.add(barcodeCommand)
            }
        }
    }

    return command
}

/** 按类型构造打印指令 */
fun CommonPrintModel.buildBlockCommands(): List<Any> {
    // 根据类型构造指令
    when (type) {
        CommonPrintType.Tests -> {
            val command: MutableList<Any> = mutableListOf()
            // Children are emitted back to back, with one shared line feed after the last child.
            models.forEach {
                command.addAll(it.buildModelCommands())
            }
            command.add(PrinterCommands.lineFeedCommand())
            return command
        }

        CommonPrintType.Cut -> {
            EscPosCommandBuilder.buildDensityCommand(100)
            // A Cut block emits only the cut command, with no style bytes or line feed.
            return listOf(PrinterCommands.cutCommand())
        }

        else -> {
            val command: MutableList<Any> = mutableListOf()
            val subCommand = buildModelCommands()
            command.addAll(subCommand)
            command.add(PrinterCommands.lineFeedCommand())
            return command
        }
    }
}

/** 根据语言获取页号 */
fun getCodePageNumber(language: String): Int {
    return when (language) {
        "tr" -> 61
        "th" -> 26
        else -> 0
    }
}

/** 根据语言获取字符集名称 */
fun getCharsetName(language: String): String {
    return when (language) {
        "tr" -> "cp857"
        "th" -> "cp874"
        else -> "GBK"
    }
}

fun getSystemLanguage(): String {
    // Prefers the applied language, then the app context language; if both are null, no table
    // entry matches, so GBK and code page 0 are used.
    return LanguageUtils.getAppliedLanguage()?.language ?: LanguageUtils.getAppContextLanguage()?.language.orEmpty()
}

fun CommonPrintModel.getCharsPerLine(): Int = when {
    // Also serves as the QR dot size: 10 when unscaled, 16 for scale 1 by 1, and 13 for any other
    // scale mix.
    scaleWidth == 0 && scaleHeight == 0 -> 10
    scaleWidth == 1 && scaleHeight == 1 -> 16
    else -> 13
}

fun List<CommonPrintModel>.buildDocument(): List<Any> {
    // 构建打印数据
    val command: MutableList<Any> = mutableListOf()
    // START 初始化
    command.add(PrinterCommands.initCommand())
    forEach {
        val subCommand = it.buildBlockCommands()
        command.addAll(subCommand)
    }
    return command
}

/** 转文本 */
fun CommonPrintModel.getPlainText(): String = when (type) {
    CommonPrintType.Tests -> {
        buildString {
            // Child contents are joined without separators, so children "A" and "B" give "AB".
            models.forEach { model -> append(model.content) }
        }
    }

    else -> content
}

fun CommonPrintModel.encodeQRCode(): ByteArray {
    val dotSize = getCharsPerLine()
    val charset = Charset.forName(getCharsetName(getSystemLanguage()))
    return EscPosCommandBuilder.buildQrCommand(dotSize, content, charset)
}
