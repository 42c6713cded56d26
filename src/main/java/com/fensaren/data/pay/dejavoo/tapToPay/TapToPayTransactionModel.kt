/*
 * Parses Tap to Pay results from three POS JSON shapes (sale callback, transaction details, open
 * batch) into one model, and picks the row that matches an expected sale or refund. Each parser
 * tries several alternative keys per field, so downstream code reads the same properties whatever
 * the source. Amounts stay as strings until amountMinorUnits and tipAmountMinorUnits convert them
 * through CommonUtils. The companion's latest* selectors call fromOpenBatchJson, sort by the date
 * and time strings, and use the match methods to choose one row.
 */
package com.fensaren.data.pay.dejavoo.tapToPay

import com.fensaren.project_common.utils.CommonUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * The meaning of status depends on source: a sale-callback status, "Approved" or a txName or
 * response code for TXN_DETAILS, and the batch row type (e.g. SALE) for OPEN_BATCH.
 */
data class TapToPayTransactionModel(
    val source: Source,
    val status: String,
    val transactionId: String,
    val invoiceNo: String,
    val rrn: String,
    val approvalCode: String,
    val cardType: String,
    val maskedPan: String,
    val last4Digits: String,
    /** [sum_amount] / [sumAmount] from POS. */
    val sumAmount: String,
    /** [amount_paid] / [amountPaid] from POS. */
    val amountPaid: String,
    val tipAmount: String,
    val transactionMode: String,
    // Used for sorting by recency
    val date: String = "",
    val time: String = ""
) {
    /**
     * Records which parser built the instance; the code here sets it but never branches on it.
     */
    enum class Source {
        SALE_CALLBACK,
        TXN_DETAILS,
        OPEN_BATCH
    }

    /** Amount portion in minor units: [sum_amount] / [amount_paid]. */
    fun amountMinorUnits(): Long? {
        // Falls back to amountPaid when sumAmount is blank, so a model that has only one of the
        // two amount fields still yields a value.
        val raw = sumAmount.ifBlank { amountPaid }
        if (raw.isBlank()) return null
        // Commas are removed after normalizing, so a grouped value is passed to toMinorUnits as a
        // single number.
        val normalized = CommonUtils.normalize(raw).replace(",", "").trim()
        if (normalized.isBlank()) return null
        // Any exception from the conversion becomes null, which the match methods treat as no
        // match.
        return runCatching { CommonUtils.toMinorUnits(normalized, 100.0) }.getOrNull()
    }

    /**
     * Accepts both the text form and the raw response codes, because fromTxnDetailsItem maps only
     * some codes to "Approved" and other sources pass status through unchanged.
     */
    fun isApproved(): Boolean {
        return status.equals("Approved", ignoreCase = true) ||
                status == APPROVED_RESPONSE_CODE ||
                status == APPROVED_RESPONSE_CODE_ALT
    }

    fun isRefundType(): Boolean {
        return status.equals("REFUND", ignoreCase = true)
    }

    /**
     * Matches the reported amount, or the reported amount plus tip,
     * against an expected refund total (minor units).
     */
    fun matchesExpectedRefundAmount(expectedAmountMinor: Long): Boolean {
        // A zero or negative expectation never matches. Example: expected 1500, card 1200, tip 300
        // gives a card mismatch but a total of 1500, which matches.
        if (expectedAmountMinor <= 0L) return false
        val cardMinor = amountMinorUnits() ?: return false
        val tipMinor = tipAmountMinorUnits()
        val totalReportedMinor = cardMinor + tipMinor
        if (cardMinor == expectedAmountMinor) return true
        return totalReportedMinor == expectedAmountMinor
    }

    /**
     * OPEN_BATCH SALE rows: exact card amount and/or card + tip equals expected total.
     */
    fun matchesExpectedSaleAmount(expectedBaseMinor: Long, expectedTipMinor: Long = 0L): Boolean {
        // Example: base 1000 and tip 200 give an expected total of 1200. Card 1000 matches on
        // base, card 1200 matches on total, and card 1100 with reported tip 100 matches on card
        // plus tip.
        if (expectedBaseMinor <= 0L) return false
        val cardMinor = amountMinorUnits() ?: return false
        val tipMinor = tipAmountMinorUnits()
        // A negative expected tip is clamped to zero, so the total is never lower than the base.
        val expectedTotalMinor = expectedBaseMinor + expectedTipMinor.coerceAtLeast(0L)
        if (cardMinor == expectedBaseMinor) return true
        if (cardMinor == expectedTotalMinor) return true
        return (cardMinor + tipMinor) == expectedTotalMinor
    }

    /** Tip in minor units when POS sends decimal amounts, e.g. [0.25]. */
    fun tipAmountMinorUnits(): Long {
        // Unlike amountMinorUnits, this never returns null: a blank or unparsable tip counts as
        // zero, so the sums in the match methods always have a tip term.
        if (tipAmount.isBlank()) return 0L
        val normalized = CommonUtils.normalize(tipAmount).replace(",", "").trim()
        if (normalized.isBlank()) return 0L
        return runCatching { CommonUtils.toMinorUnits(normalized, 100.0) }.getOrDefault(0L)
    }

    companion object {
        /**
         * fromTxnDetailsItem translates these codes into "Approved", and isApproved also checks
         * them directly.
         */
        private const val APPROVED_RESPONSE_CODE = "00"
        private const val APPROVED_RESPONSE_CODE_ALT = "85"

        /**
         * Flat snake_case keys are read first, with the nested transactionResult object as a
         * fallback for the masked PAN, transaction ID and card type.
         */
        fun fromSaleJson(jsonObject: JSONObject?): TapToPayTransactionModel? {
            if (jsonObject == null) return null

            val transactionResult = jsonObject.optJSONObject("transactionResult")
            val tip = jsonObject.optJSONObject("tip")

            val maskedPan = jsonObject.optString("mask_pan").ifBlank {
                transactionResult?.optString("maskedPan").orEmpty()
            }

            // When last_4_digits is absent, the value is derived from the digits of the mask, e.g.
            // "XXXX1234" gives "1234". Fewer than four digits gives whatever digits exist.
            val last4 = jsonObject.optString("last_4_digits").ifBlank {
                maskedPan.filter { it.isDigit() }.takeLast(4)
            }

            val transactionId = jsonObject.optString("transaction_id").ifBlank {
                transactionResult?.optString("transactionId").orEmpty()
            }

            // sum_amount and amount_paid fall back to each other, so the two fields are either
            // both blank or both filled. The tip is read from the nested "tip" object.
            return TapToPayTransactionModel(
                source = Source.SALE_CALLBACK,
                status = jsonObject.optString("status"),
                transactionId = transactionId,
                invoiceNo = jsonObject.optString("invoice_no"),
                rrn = jsonObject.optString("rrn"),
                approvalCode = jsonObject.optString("approval_code"),
                cardType = jsonObject.optString("card_type").ifBlank {
                    transactionResult?.optString("cardType").orEmpty()
                },
                maskedPan = maskedPan,
                last4Digits = last4,
                sumAmount = jsonObject.optString("sum_amount").ifBlank {
                    jsonObject.optString("amount_paid")
                },
                amountPaid = jsonObject.optString("amount_paid").ifBlank {
                    jsonObject.optString("sum_amount")
                },
                tipAmount = tip?.optString("tip_amount").orEmpty(),
                transactionMode = jsonObject.optString("transaction_mode"),
                date = jsonObject.optString("date"),
                time = jsonObject.optString("time")
            )
        }

        /**
         * Returns an empty string for a key that is missing or JSON null. Numbers and booleans are
         * turned into text through toString, so a numeric amount such as 12.5 becomes "12.5".
         */
        private fun JSONObject.optJsonAsString(key: String): String {
            if (!has(key) || isNull(key)) return ""
            val value = opt(key)
            return when {
                value == null || value == JSONObject.NULL -> ""
                value is String -> value
                value is Number -> value.toString()
                value is Boolean -> value.toString()
                else -> value.toString()
            }
        }

        fun fromTxnDetailsJson(jsonObject: JSONObject?): TapToPayTransactionModel? {
            // A missing or empty data array returns null.
            val dataArray = jsonObject?.optJSONArray("data") ?: return null
            if (dataArray.length() == 0) return null

            // Prefer the first approved transaction
            for (i in 0 until dataArray.length()) {
                // Entries that are not objects are skipped. The first item whose mapped status
                // passes isApproved wins.
                val item = dataArray.optJSONObject(i) ?: continue
                val model = fromTxnDetailsItem(item)
                if (model.isApproved()) return model
            }

            // Fallback to the first one if no approved one found
            return dataArray.optJSONObject(0)?.let { fromTxnDetailsItem(it) }
        }

        /**
         * Adds one model per non-voided detail row to results. The caller owns the list and may
         * pass it several times, once per batch profile.
         */
        private fun appendOpenBatchDetails(
            detailsArray: JSONArray?,
            results: MutableList<TapToPayTransactionModel>
        ) {
            if (detailsArray == null) return
            for (i in 0 until detailsArray.length()) {
                val item = detailsArray.optJSONObject(i) ?: continue

                val maskPan = item.optJsonAsString("account")
                    .ifBlank { item.optJsonAsString("cardMaskPan") }

                // Use exact camelCase keys from OPEN_BATCH response
                val cardName = item.optJsonAsString("card")
                // Amount keys are tried in order: approvedAmount, amount, then baseAmount. The
                // result fills both sumAmount and amountPaid.
                val cardMinor = item.optJsonAsString("approvedAmount")
                    .ifBlank { item.optJsonAsString("amount") }
                    .ifBlank { item.optJsonAsString("baseAmount") }
                val tipMinor = item.optJsonAsString("tipAmount")
                    .ifBlank { item.optJsonAsString("adjustedTipAmount") }
                val voidFlag = item.optJsonAsString("voidFlag")
                val txName = item.optJsonAsString("type")
                    .ifBlank { item.optJsonAsString("txName") }

                // Voided rows are dropped before a model is built, so they can never be selected
                // as latest.
                if (voidFlag.equals("Y", ignoreCase = true)) continue

                results.add(
                    TapToPayTransactionModel(
                        source = Source.OPEN_BATCH,
                        status = txName,
                        transactionId = item.optJsonAsString("transactionId"),
                        invoiceNo = item.optJsonAsString("invoiceNumber"),
                        rrn = item.optJsonAsString("rrn"),
                        approvalCode = item.optJsonAsString("appCode")
                            .ifBlank { item.optJsonAsString("approvalCode") },
                        cardType = cardName.ifBlank { item.optJsonAsString("cardType") },
                        maskedPan = maskPan,
                        last4Digits = maskPan.filter { it.isDigit() }.takeLast(4),
                        sumAmount = cardMinor,
                        amountPaid = cardMinor,
                        tipAmount = tipMinor,
                        transactionMode = item.optJsonAsString("txn_category")
                            .ifBlank { item.optJsonAsString("cardType") },
                        date = item.optJsonAsString("posRequestDate"),
                        time = item.optJsonAsString("posRequestTime")
                    )
                )
            }
        }

        /**
         * A null input yields an empty list, never null.
         */
        fun fromOpenBatchJson(jsonObject: JSONObject?): List<TapToPayTransactionModel> {
            jsonObject ?: return emptyList()
            val results = mutableListOf<TapToPayTransactionModel>()

            // Rows nested under each batch profile are collected first.
            val batchProfiles = jsonObject.optJSONArray("batch_profiles")
            if (batchProfiles != null) {
                for (i in 0 until batchProfiles.length()) {
                    val profile = batchProfiles.optJSONObject(i) ?: continue
                    appendOpenBatchDetails(profile.optJSONArray("batch_details"), results)
                }
            }
            // The top-level batch_details array is read only when the profiles produced nothing.
            // That includes the case where every profile row was voided.
            if (results.isEmpty()) {
                appendOpenBatchDetails(jsonObject.optJSONArray("batch_details"), results)
            }

            return results
        }

        /**
         * Selects the latest OPEN_BATCH SALE row.
         *
         * With a positive [expectedBaseMinor], only the latest SALE matching the expected
         * amount (base, base + tip, or reported amount + tip) is returned, or null.
         * Otherwise the latest SALE, falling back to the latest row of any type.
         */
        fun latestFromOpenBatchJson(
            jsonObject: JSONObject?,
            expectedBaseMinor: Long? = null,
            expectedTipMinor: Long = 0L
        ): TapToPayTransactionModel? {
            val transactions = fromOpenBatchJson(jsonObject)
            if (transactions.isEmpty()) return null

            // Recency is a descending string comparison of "date time". It follows time order only
            // when those strings sort lexically in chronological order.
            val sortedByRecency = transactions.sortedByDescending { "${it.date} ${it.time}" }
            val saleRows = sortedByRecency.filter { it.status.equals("SALE", ignoreCase = true) }

            // A null, zero or negative expected base disables amount matching.
            val saleBase = expectedBaseMinor?.takeIf { it > 0L }
            if (saleBase != null) {
                val exactSale = saleRows.firstOrNull {
                    it.matchesExpectedSaleAmount(saleBase, expectedTipMinor)
                }
                // With an expected amount, there is no fallback to a non-matching row: null tells
                // the caller that no sale of that amount was found.
                if (exactSale != null) return exactSale
                return null
            }

            // Without an expected amount, the latest SALE is returned. If there is no SALE, the
            // latest row of any type is returned.
            return saleRows.firstOrNull() ?: sortedByRecency.firstOrNull()
        }

        /**
         * Selects the latest OPEN_BATCH refund row, preferring one matching [expectedAmountMinor].
         */
        fun latestRefundFromOpenBatchJson(
            jsonObject: JSONObject?,
            expectedAmountMinor: Long? = null
        ): TapToPayTransactionModel? {
            val transactions = fromOpenBatchJson(jsonObject)
            if (transactions.isEmpty()) return null

            val sortedByRecency = transactions.sortedByDescending { "${it.date} ${it.time}" }
            val refundRows = sortedByRecency.filter { it.isRefundType() }

            val refundAmount = expectedAmountMinor?.takeIf { it > 0L }
            if (refundAmount != null) {
                // Unlike the sale selector, a failed amount match falls through to the latest
                // refund and then to the latest row of any type.
                refundRows.firstOrNull { it.matchesExpectedRefundAmount(refundAmount) }?.let { return it }
            }

            return refundRows.firstOrNull() ?: sortedByRecency.firstOrNull()
        }

        /**
         * Builds a model from one transaction-details entry. The PAN, ID and amount each fall back
         * across alternative keys.
         */
        private fun fromTxnDetailsItem(item: JSONObject): TapToPayTransactionModel {
            val cardMaskPan = item.optString("cardMaskPan").ifBlank { item.optString("cardno") }

            // Response codes 00 and 85 become "Approved". Any other code is replaced by txName, or
            // kept as it is when txName is blank.
            val reportedStatus = item.optString("responseCode").let {
                if (it == APPROVED_RESPONSE_CODE || it == APPROVED_RESPONSE_CODE_ALT) "Approved"
                else item.optString("txName").ifBlank { it }
            }

            // Only time is set, from txnDateTime, and date keeps its empty default.
            return TapToPayTransactionModel(
                source = Source.TXN_DETAILS,
                status = reportedStatus,
                transactionId = item.optString("txnId").ifBlank { item.optString("host_txn_id") },
                invoiceNo = item.optString("invoice"),
                rrn = item.optString("rrnCode"),
                approvalCode = item.optString("appCode"),
                cardType = item.optString("cardType"),
                maskedPan = cardMaskPan,
                last4Digits = cardMaskPan.filter { it.isDigit() }.takeLast(4),
                sumAmount = item.optString("sumAmount").ifBlank { item.optString("amount") },
                amountPaid = item.optString("amount"),
                tipAmount = item.optString("tipAmount"),
                transactionMode = item.optString("transactionMode"),
                time = item.optString("txnDateTime")
            )
        }
    }
}
