/*
 * Callback for NFC read outcomes: onSuccess gets the read text, and onFailed gets the empty
 * result.
 */
package com.fensaren.hardware.nfc

interface OnNFCResult {

    fun onSuccess(result: String)

    fun onFailed(error: String)

}
