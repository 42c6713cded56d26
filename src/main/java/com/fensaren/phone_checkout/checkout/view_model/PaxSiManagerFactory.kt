/*
 * Creates a new AdyPaxSiPayManager on each invocation, so no instance is shared between callers.
 */
package com.fensaren.phone_checkout.checkout.view_model

import com.fensaren.data.pay.pax_si.AdyPaxSiPayManager

internal object PaxSiManagerFactory : () -> AdyPaxSiPayManager {
    override fun invoke(): AdyPaxSiPayManager = AdyPaxSiPayManager()
}
