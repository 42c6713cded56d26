package status

/**
 * Result codes of printer port operations (printer.port.*).
 */
enum class ResultCode {
    OpenPortSuccess,
    OpenPortFailed,
    OpenPortRequestPermission,
    WriteDataSuccess,
    WriteDataFailed,
}
