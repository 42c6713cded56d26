// Stand-in for creditCardNfcReader: selects the payment environment (PPSE) of a contactless card
// through the provider and takes the card number (tag 5A) from the answer when the card sends it.
package com.pro100svitlo.creditCardNfcReader.parser

import com.pro100svitlo.creditCardNfcReader.model.EmvCard

interface IProvider {
    fun transceive(command: ByteArray): ByteArray
}

class EmvParser(private val provider: IProvider, private val contactLess: Boolean) {
    fun readEmvCard(): EmvCard {
        val card = EmvCard()
        val name = "2PAY.SYS.DDF01".toByteArray()
        val select = byteArrayOf(0x00, 0xA4.toByte(), 0x04, 0x00, name.size.toByte()) + name + byteArrayOf(0x00)
        val answer = provider.transceive(select)
        val pan = answer.indexOfTag(0x5A)
        if (pan >= 0 && pan + 1 < answer.size) {
            val length = answer[pan + 1].toInt() and 0xff
            if (pan + 2 + length <= answer.size) {
                card.cardNumber = answer.copyOfRange(pan + 2, pan + 2 + length)
                    .joinToString("") { "%02X".format(it.toInt() and 0xff) }.trimEnd('F')
            }
        }
        return card
    }

    private fun ByteArray.indexOfTag(tag: Int): Int = indexOfFirst { (it.toInt() and 0xff) == tag }
}
