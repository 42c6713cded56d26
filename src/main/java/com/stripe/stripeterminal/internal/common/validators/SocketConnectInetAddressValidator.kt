package com.stripe.stripeterminal.internal.common.validators

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.InetAddress

/**
 * Treats an address as valid when a TCP connection to port 4443 succeeds within the timeout.
 */
@Suppress("UNUSED")
internal class SocketConnectInetAddressValidator : InetAddressValidator {

    private companion object {
        /**
         * Socket.connect takes milliseconds, so this is 5000 ms, or 5 seconds.
         */
        private const val CONNECT_TIMEOUT = 5 * 1000
    }

    override fun isValid(address: InetAddress): Boolean {
        return try {
            // Only the connect is probed, and use closes the socket afterwards.
            Socket().use { socket ->
                socket.connect(InetSocketAddress(address, 4443), CONNECT_TIMEOUT)
            }
            true
        } catch (ex: IOException) {
            false
        }
    }
}
