/*
 * Adapts OkHttp's Callback to a CancellableContinuation: failures resume it with mapException's
 * result, responses resume it with the Response.
 */
package app.okhttp

import request.HttpRequestData
import kotlinx.coroutines.CancellableContinuation
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class OkHttpCallback(
    private val requestData: HttpRequestData,
    private val continuation: CancellableContinuation<Response>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // An already cancelled coroutine gets no mapped exception.
        if (continuation.isCancelled) return
        continuation.resumeWithException(mapException(requestData, e))
    }

    override fun onResponse(call: Call, response: Response) {
        // A response for a canceled call leaves the continuation unresumed.
        if (call.isCanceled()) return
        continuation.resume(response)
    }
}
