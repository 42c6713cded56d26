package com.fensaren.data.pay.stripe

/**
 * Connection state of the Stripe Bluetooth card reader as the app tracks it (TerminalManager).
 */
enum class StripeBluetoothReaderStatus {
    disconnected,
    connecting,
    connected,
}
