package app.printer.model

/** The receipt template layout (ReceiptLayoutBuilder) reads the fields of a print block by these names. */
val CommonPrintModel.doubleWidthScale: Int get() = scaleWidth
val CommonPrintModel.doubleHeightScale: Int get() = scaleHeight
val CommonPrintModel.isBold: Boolean get() = bold
var CommonPrintModel.alignment: String
    get() = align
    set(value) {
        align = value
    }
