// Stand-in for creditCardNfcReader (JitPack only, not served by the registry): what was read from a
// contactless card; cardNumber stays null when the card gave none.
package com.pro100svitlo.creditCardNfcReader.model

class EmvCard {
    var cardNumber: String? = null
}
