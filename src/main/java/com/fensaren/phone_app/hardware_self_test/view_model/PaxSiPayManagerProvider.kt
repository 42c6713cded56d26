/*
 * Supplies a new AdyPaxSiPayManager on every call, so no two callers share one instance.
 */
package com.fensaren.phone_app.hardware_self_test.view_model

import com.fensaren.data.pay.pax_si.AdyPaxSiPayManager

internal object PaxSiPayManagerProvider : () -> AdyPaxSiPayManager {
    override fun invoke(): AdyPaxSiPayManager {
        return AdyPaxSiPayManager()
    }
}
