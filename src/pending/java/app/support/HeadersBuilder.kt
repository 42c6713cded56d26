/*
 * Applies the block to a new HeaderMapBuilder and returns the built Headers.
 */
package app.support

import app.headers.HeaderMapBuilder
import io.ktor.http.Headers

fun buildHeaders(block: HeaderMapBuilder.() -> Unit): Headers {
    val builder = HeaderMapBuilder()
    builder.block()
    return builder.build()
}
