package com.fensaren.data.pay.dejavoo.tapToPay.app

import android.app.Application

/**
 * Application base of the app (under Hilt_MerchantApplication). Tap to Pay keeps no process-wide
 * state of its own: TapToPayManager is set up per sale at checkout.
 */
abstract class TapToPayApplication : Application()
