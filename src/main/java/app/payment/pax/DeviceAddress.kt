package app.payment.pax

/**
 * A PAX terminal's address on the shop's network, as looked up by its serial number.
 */
data class DeviceAddress(val ip: String, val port: String)
