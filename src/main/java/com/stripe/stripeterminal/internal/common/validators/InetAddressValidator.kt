/*
 * Contract for deciding whether a given network address counts as valid.
 */
package com.stripe.stripeterminal.internal.common.validators

import java.net.InetAddress

internal interface InetAddressValidator {
    fun isValid(address: InetAddress): Boolean
}
