// Stand-in for the Sunmi printerx SDK: result callback of a printer command.
package com.sunmi.printerx.api

abstract class PrintResult {
    abstract fun onResult(code: Int, msg: String?)
}
