// Stand-in for the Sunmi printerx SDK: the enums the app passes to the printer.
package com.sunmi.printerx.enums

enum class Align { LEFT, CENTER, RIGHT }
enum class Rotate { ROTATE_0, ROTATE_90, ROTATE_180, ROTATE_270 }
enum class Command { INIT }
enum class DividingLine { EMPTY, DOTTED, SOLID }
enum class ErrorLevel { L, M, Q, H }
enum class HumanReadable { HIDE, POS_ONE, POS_TWO, POS_THREE }
enum class ImageAlgorithm { BINARIZATION, DITHERING }
enum class PrinterInfo { ID, NAME }
enum class Status { READY, OFFLINE, ERR_PAPER_OUT, UNKNOWN }
enum class Symbology { CODE128 }
