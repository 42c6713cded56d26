/*
 * Maps payment channel codes to printable labels, using fixed names and Android string resources
 * read through StringUtils. channelLabel returns at once for most channels. For ezetap, rm and ghl
 * it builds a sub-channel label and appends channelSuffix, which puts the channel name in
 * parentheses only when a sub-channel is present. channelDisplayName maps the channel code alone.
 */
package app.payment

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R

/**
 * Helper for payment channel name resolution.
 */
object PaymentChannelNames {
    /**
     * Unknown channels come back unchanged as their own label. For example, ghl with terminal_card
     * gives the card string plus " (GHL)", while ghl with an empty or null sub-channel gives just
     * "GHL", because the sub-channel label is then empty.
     */
    @JvmStatic
    fun channelLabel(
        payChannel: String,
        subChannel: String? = "",
        detail: String? = "",
        withSuffix: Boolean = true
    ): String {
        // Ezetap, RM and GHL are labelled by their sub-channel below
        when (payChannel) {
            "payments_hub" -> return "PAX"
            "ipos_pays" -> return "Dejavoo"
            "ezetap" -> {}
            "rm" -> {}
            "ady" -> return "ADY"
            "ghl" -> {}
            "cash" -> return StringUtils.getString(R.string.print_cash)
            "adyen" -> return StringUtils.getString(R.string.payment_channel_adyen)
            "online_payment" -> return StringUtils.getString(R.string.online_payment)
            "cash_on_delivery" -> return StringUtils.getString(R.string.cash_on_delivery)
            else -> return payChannel
        }

        // An unlisted non-empty sub-channel is shown as its raw code. For ecr, a non-empty detail
        // other than Scan is added in parentheses after the card label.
        val suffix = when (subChannel) {
            "terminal_card" -> StringUtils.getString(R.string.credit_debit_card)
            "terminal_wallet" -> "Duitnow"
            "online" -> StringUtils.getString(R.string.e_wallet_online)
            "online_payment" -> StringUtils.getString(R.string.e_wallet_online)
            "ecr" -> when (detail) {
                "Scan" -> StringUtils.getString(R.string.e_wallet_qr)
                else -> StringUtils.getString(R.string.credit_debit_card) + if (detail?.isNotEmpty() == true) " ($detail)" else ""
            }

            "quick_pay" -> StringUtils.getString(R.string.e_wallet_qr)
            "h2h" -> when (detail) {
                "QR Scan" -> StringUtils.getString(R.string.e_wallet_qr)
                else -> StringUtils.getString(R.string.e_wallet_qr)
            }

            else -> if (!subChannel.isNullOrEmpty()) subChannel else ""
        }

        // When withSuffix is false, only the sub-channel label is returned, and it is empty when
        // no sub-channel is given.
        return "$suffix${if (withSuffix) channelSuffix(payChannel, subChannel) else ""}"
    }

    /** Resolve display name of a channel (channel only, no sub-channel detail). */
    @JvmStatic
    fun channelDisplayName(channel: String?): String {
        // Unlike channelLabel, this also maps pax_store to PAX, and it gives an empty string
        // rather than the code for unknown or null channels.
        return when (channel) {
            "pax_store", "payments_hub" -> "PAX"
            "ipos_pays" -> "Dejavoo"
            "ezetap" -> "Ezetap"
            "rm" -> "RM"
            "ady" -> "ADY"
            "ghl" -> "GHL"
            "cash" -> StringUtils.getString(R.string.print_cash)
            "adyen" -> StringUtils.getString(R.string.payment_channel_adyen)
            else -> ""
        }
    }

    /**
     * Name of the top-level channel, in parentheses when a sub-channel label precedes it.
     */
    @JvmStatic
    fun channelSuffix(payChannel: String, subChannel: String?): String {
        // A null sub-channel counts as empty and yields the bare name, with no leading space.
        return when (payChannel) {
            "ghl" -> if (subChannel?.isNotEmpty() == true) " (GHL)"
            else "GHL"

            "rm" -> if (subChannel?.isNotEmpty() == true) " (RM)"
            else "RM"

            "ezetap" -> if (subChannel?.isNotEmpty() == true) " (Ezetap)"
            else "Ezetap"

            else -> ""
        }
    }
}
