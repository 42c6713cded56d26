package com.fensaren.data.printer.common_template

/**
 * Kind of one block of a printed receipt (app.printer.model.CommonPrintModel).
 */
enum class CommonPrintType {
    /** One line of text. */
    Test,

    /** A row of texts (the block's models) printed side by side on one line. */
    Tests,

    /** A Base64 image ("header,data"). */
    Image,

    QRCode,

    /** Cut the paper. */
    Cut,
}
