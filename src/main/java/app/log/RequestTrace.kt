package app.log

/**
 * The request that the last HTTP call went out with, as [app.net.RequestTraceInterceptor] recorded
 * it: url, method, body (its first 8 KB) and the x-tid response header. Error handlers read it
 * through [current] right after a call returns, put it into their log entry, then clear it.
 */
object RequestTrace {

    val current: CurrentRequest get() = CurrentRequest

    fun url(): String? = current.url()

    fun method(): String? = current.method()

    fun body(): String? = current.body()

    fun xid(): String? = current.xid()

    fun clear() = current.clear()

    object CurrentRequest {
        private class Recorded(val url: String, val method: String, val body: String?, val xid: String?)

        /** One object per request, so a reader never sees the url of one and the xid of another. */
        @Volatile
        private var recorded: Recorded? = null

        fun url(): String? = recorded?.url

        fun method(): String? = recorded?.method

        fun body(): String? = recorded?.body

        /** The x-tid header of the response; null before the response has come or when it had none. */
        fun xid(): String? = recorded?.xid

        fun clear() {
            recorded = null
        }

        internal fun record(url: String, method: String, body: String?, xid: String?) {
            recorded = Recorded(url, method, body, xid)
        }
    }
}
