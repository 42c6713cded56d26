/*
 * Streams a body by running `body` against the channel passed to `writeTo`. Its length stays null
 * unless the caller gives one.
 */
package app.http.body

import app.http.ContentType
import app.http.HttpStatusCode
import io.ktor.utils.io.ByteWriteChannel

class ChannelContent(
    val body: suspend ByteWriteChannel.() -> Unit,
    override val contentType: ContentType?,
    val status: HttpStatusCode? = null,
    override val contentLength: Long? = null
): OutgoingContent.WriteChannelContent() {
    override suspend fun writeTo(channel: ByteWriteChannel) {
        body(channel)
    }
}
