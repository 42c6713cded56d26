package app.okhttp

import io.ktor.client.engine.HttpClientEngineConfig
import okhttp3.OkHttpClient
import okhttp3.WebSocket

class OkHttpConfig : HttpClientEngineConfig() {
    var preconfigured: OkHttpClient? = null

    var webSocketFactory: WebSocket.Factory? = null

    /**
     * Custom config block for the [OkHttpClient] builder
     */
    var config: OkHttpClient.Builder.() -> Unit = NoRedirectConfig.configure

    var maxRequests: Int = 10
    private object NoRedirectConfig {
        /**
         * Assigning config replaces this whole block, so OkHttp's default redirect following
         * returns unless the new block turns it off.
         */
        val configure: OkHttpClient.Builder.() -> Unit = {
            // Default: no redirects, retry on connection failure
            followRedirects(false)
            followSslRedirects(false)
            retryOnConnectionFailure(true)
        }
    }
}
