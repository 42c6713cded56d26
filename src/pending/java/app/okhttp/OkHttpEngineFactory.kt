/*
 * Builds each engine from a fresh OkHttpConfig after applying the caller's block to it.
 */
package app.okhttp

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.HttpClientEngineFactory

object OkHttpEngineFactory : HttpClientEngineFactory<OkHttpConfig> {
    override fun create(
        block: OkHttpConfig.() -> Unit
    ): HttpClientEngine =
        OkHttpEngine(
            OkHttpConfig()
                .apply(block)
        )
}
