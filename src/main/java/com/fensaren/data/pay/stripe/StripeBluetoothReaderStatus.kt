package com.fensaren.data.pay.stripe

/** Connection state of the Stripe Bluetooth card reader. */
enum class StripeBluetoothReaderStatus {
    disconnected,
    connecting,
    connected,
}
