/*
 * OkHttp interceptor that adds the name and value from IdempotencyHeader.headerEntry to each
 * request whose headers lack an idempotency key.
 */
package com.stripe.jvmcore.restclient

import okhttp3.Interceptor
import okhttp3.Response

class IdempotencyInterceptor(private val idempotencyHeader: IdempotencyHeader) : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    var request = chain.request()
    // Headers that already carry a key are passed on unchanged.
    if (!IdempotencyHeader.hasIdempotencyKey(request.headers)) {
      val (name, value) = idempotencyHeader.headerEntry()
      request = request.newBuilder().header(name, value).build()
    }
    return chain.proceed(request)
  }
}
