// Stand-in for the Dejavoo Tap to Pay SDK (not served; the code names none of its API, so this
// is the one call the app's TapToPayManager needs): a sale on this device's NFC reader. It needs
// NFC present and switched on, a TPN, a merchant code and a positive amount ("12.34"); the
// simulated customer taps a test card at once and the sale is approved. The answer is the SDK's
// sale JSON as TapToPayTransactionModel.fromSaleJson reads it.
package standin.taptopay

import android.content.Context
import android.nfc.NfcAdapter
import org.json.JSONObject
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

object DejavooTapToPay {
    private val invoices = AtomicInteger()

    fun sale(context: Context, tpn: String, merchantCode: String, amount: String, referenceId: String): JSONObject {
        val nfc = NfcAdapter.getDefaultAdapter(context) ?: throw IllegalStateException("This device has no NFC reader")
        check(nfc.isEnabled) { "NFC is switched off" }
        require(tpn.isNotBlank() && merchantCode.isNotBlank()) { "TPN and merchant code are required" }
        val value = amount.toBigDecimalOrNull()
        require(value != null && value > BigDecimal.ZERO) { "Invalid amount $amount" }
        val invoice = invoices.incrementAndGet()
        val now = Date()
        return JSONObject()
            .put("status", "Approved")
            .put("transaction_id", "$tpn-$referenceId-$invoice")
            .put("invoice_no", invoice.toString())
            .put("rrn", "%012d".format(invoice))
            .put("approval_code", "%06d".format(invoice))
            .put("card_type", "VISA")
            .put("mask_pan", "************4242")
            .put("last_4_digits", "4242")
            .put("sum_amount", value.setScale(2).toPlainString())
            .put("amount_paid", value.setScale(2).toPlainString())
            .put("tip", JSONObject().put("tip_amount", "0.00"))
            .put("transaction_mode", "CONTACTLESS")
            .put("date", SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now))
            .put("time", SimpleDateFormat("HH:mm:ss", Locale.US).format(now))
    }
}
