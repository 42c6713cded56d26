/*
 * The sealed base for outgoing bodies comes in four kinds: read from a channel, written to a
 * channel, held as bytes, or an upgrade. By default there are no headers and no content type.
 */
package app.http.body

import app.http.ContentType
import io.ktor.http.Headers
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel

sealed class OutgoingContent {
    open val headers: Headers get() = Headers.Empty
    open val contentType: ContentType? get() = null
    /**
     * Nullable so that kinds without a fixed size, such as `ChannelContent` by default, can leave
     * it unset.
     */
    abstract val contentLength: Long?

    abstract class ReadChannelContent : OutgoingContent() {
        abstract val readChannel: ByteReadChannel
    }

    abstract class WriteChannelContent : OutgoingContent() {
        abstract suspend fun writeTo(channel: ByteWriteChannel)
    }

    abstract class BytesOutgoingContent : OutgoingContent() {
        abstract val bytes: ByteArray
    }

    abstract class UpgradeContent : OutgoingContent()
}
