/*
 * Wraps a ready byte array as a body whose length is always the array size.
 */
package app.http.body

import app.http.ContentType
import app.http.HttpStatusCode

class ByteArrayContent(
    override val bytes: ByteArray,
    override val contentType: ContentType? = null,
    val status: HttpStatusCode? = null
) : OutgoingContent.BytesOutgoingContent() {
    override val contentLength: Long
        get() = bytes.size.toLong()
}
