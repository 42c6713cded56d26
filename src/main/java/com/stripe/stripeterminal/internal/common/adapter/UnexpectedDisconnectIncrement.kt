/*
 * Adapts a Counter into a USB health scope builder: invoking it stores the event as the builder's
 * unexpected_disconnect, replacing any earlier value.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.connectivity.UsbScope
import com.stripe.proto.terminal.clientlogger.pub.message.health.metrictype.Counter

internal object UnexpectedDisconnectIncrement : (UsbScope.Builder, Counter) -> Unit {
    override fun invoke(b: UsbScope.Builder, event: Counter) {
        b.unexpected_disconnect = event
    }
}
