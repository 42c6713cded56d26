/*
 * Wraps a call so its response body reads from the given channel.
 */
package app.http.delegate

import call.HttpCall
import io.ktor.utils.io.ByteReadChannel

internal fun HttpCall.wrapWithContent(content: ByteReadChannel): HttpCall = DelegatingHttpCall(client, content, this)
