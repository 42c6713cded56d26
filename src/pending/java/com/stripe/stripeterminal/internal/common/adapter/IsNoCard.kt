/*
 * Reports whether a card status is exactly NO_CARD; every other status gives false.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.jvmcore.hardware.emv.CardStatus

internal suspend fun isNoCard(status: CardStatus): Boolean {
    return status == CardStatus.NO_CARD
}
