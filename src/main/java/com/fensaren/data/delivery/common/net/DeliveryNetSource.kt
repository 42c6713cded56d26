package com.fensaren.data.delivery.common.net

import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.project_common.net.NetSource

/** A source of one delivery platform's calls; [plf] is the platform whose session it uses. */
interface DeliveryNetSource : NetSource {
    val plf: Platform
}
