// Stand-in for creditCardNfcReader: sends card commands over the tag's ISO-DEP link.
package com.pro100svitlo.creditCardNfcReader.utils

import android.nfc.tech.IsoDep
import com.pro100svitlo.creditCardNfcReader.parser.IProvider

class Provider : IProvider {
    private var tagCom: IsoDep? = null

    fun setmTagCom(isoDep: IsoDep) {
        tagCom = isoDep
    }

    override fun transceive(command: ByteArray): ByteArray = tagCom?.transceive(command) ?: ByteArray(0)
}
