package com.stripe.core.connectivity

import java.util.concurrent.TimeUnit

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.isActive

import okhttp3.OkHttpClient
import okhttp3.Request

internal class DefaultArmadaNetworkConnectivityRepository(
    private val connectivityRepository: ConnectivityRepository,
    private val httpClient: OkHttpClient
) : ArmadaNetworkConnectivityRepository {

    /**
     * transformLatest cancels a running health-check loop whenever the upstream status changes.
     */
    override fun getNetworkConnectivityState(): Flow<Boolean> {
        return connectivityRepository.generalConnectivityStatusFlow
            .map {
                when (it) {
                    // UNKNOWN counts as unavailable, so no health check runs until the status is
                    // AVAILABLE.
                    ConnectivityStatus.UNKNOWN -> {
                        false
                    }
                    ConnectivityStatus.AVAILABLE -> true
                    ConnectivityStatus.UNAVAILABLE -> false
                }
            }
            .transformLatest { connectivityEnabled ->
                if (!connectivityEnabled) {
                    // If the network is not available we can emit that we're unconnected.
                    emit(false)
                } else {
                    // The wait doubles after each failed check, capped at one minute: 100, 200,
                    // 400 … 51200, then 60000 ms.
                    var currentDelay = INITIAL_DELAY
                    while (true) {

                        // Health check against the Stripe API; any failure counts as not connected.
                        val stripeConnectivity = runCatching {
                            httpClient.newCall(
                                Request.Builder()
                                    .url(HEALTH_CHECK_URL)
                                    .get()
                                    .build()
                            ).execute().use { response ->
                                response.body?.close()
                                // Any non-2xx status or thrown exception counts as not connected.
                                response.isSuccessful
                            }
                        }
                            .getOrDefault(false)
                        emit(stripeConnectivity)

                        if (!stripeConnectivity) {
                            // The wait happens only after a failure. A success skips the wait and
                            // ends the loop below.
                            delay(currentDelay)
                            currentDelay = (RETRY_FACTOR * currentDelay).coerceAtMost(MAX_DELAY)
                        }

                        // Stops retrying once this collection is cancelled, for example by a newer
                        // upstream value.
                        if (!coroutineContext.isActive) {
                            break
                        }

                        if (stripeConnectivity) {
                            // In this case we've emitted once we've gotten a connection so we can just
                            // close the flow and stop emitting connection statuses.
                            // As we don't monitor anymore we could be potentially be disconnected upstream.
                            emit(true)
                            break
                        }
                    }
                }
            }
    }

    companion object {
        private val INITIAL_DELAY = TimeUnit.MILLISECONDS.toMillis(100)
        private val MAX_DELAY = TimeUnit.MINUTES.toMillis(1)
        private const val RETRY_FACTOR = 2
        private const val HEALTH_CHECK_URL = "https://api.stripe.com/healthcheck"
    }
}
