/*
 * A text body encoded once, at construction, in the charset of its content type. Its length is the
 * encoded byte count, not the character count.
 */
package app.http.body

import app.http.ContentType
import app.http.ContentTypeHelper
import app.http.HttpStatusCode
import app.io.EncoderHelper

class TextContent(
    val text: String,
    override val contentType: ContentType,
    val status: HttpStatusCode? = null
) : OutgoingContent.BytesOutgoingContent() {
    override val bytes: ByteArray = run {
        // A UTF-8 charset, or no charset, uses `toByteArray`, which is UTF-8. Any other charset
        // goes through that charset's encoder.
        ContentTypeHelper.charset(contentType)?.let {
            if (it == Charsets.UTF_8) {
                text.toByteArray()
            } else {
                EncoderHelper.encodeToByteArray(it.newEncoder(), text, 0, text.length)
            }
        } ?: text.toByteArray()
    }

    override val contentLength: Long get() = bytes.size.toLong()

    /**
     * Shows at most 30 characters of the text.
     */
    override fun toString() = "TextContent[$contentType] \"${text.take(30)}\""
}
