/*
 * Logs each request or callback arriving over AIDL and reports it to an RPC observer. onReceived
 * and onCallbackStart each return a new AidlServerMetric, which differ only in the type word they
 * log. Its onStart opens a log operation under an identifier built from the prefix and the request
 * id. Its onComplete closes that same operation with a derived result and then passes the response
 * on to the observer metric.
 */
package com.stripe.core.aidlrpcserver

import com.stripe.core.rpc.server.observability.RpcRequestObserver
import com.stripe.jvmcore.logging.terminal.log.Log
import com.stripe.jvmcore.loggingmodels.ApplicationTraceResult
import com.stripe.proto.net.rpc.base.ApplicationEC
import com.stripe.proto.net.rpc.base.RpcEC
import com.stripe.proto.net.rpc.base.RpcRequest
import com.stripe.proto.net.rpc.base.RpcResponse

/**
 * A logger wrapping observers and logs for incoming [RpcRequest]s via AIDL.
 *
 * This is meant to be used as an [RequestHandlerObserver] when wrapping requests from
 * an AIDL service. For each request or callback handled, it logs an operation through [logger]
 * and reports the response to [rpcRequestObserver].
 */
class AidlServiceLogger(
    private val logger: Log,
    private val rpcRequestObserver: RpcRequestObserver,
    private val identifierPrefix: String
) : RequestHandlerObserver {

    override fun onReceived(callingPackageName: String?): RequestHandlerObserver.Metric =
        AidlServerMetric(type = "request", callingPackageName)

    override fun onCallbackStart(callingPackageName: String?): RequestHandlerObserver.Metric =
        AidlServerMetric(type = "callback", callingPackageName)

    /**
     * Gives startOperation and endOperation the same key for one request; for example, prefix
     * "svc" and id 42 give "svc-42".
     */
    private fun identifierFromRequestId(requestId: Long) = "${identifierPrefix}-${requestId}"

    /**
     * A non-null failure always wins. Otherwise the result is success only when each code is OK or
     * its INVALID value, so RPC_OK with APPLICATION_EC_INVALID counts as success. Any other pair
     * reports rpcResponse.error as the failure.
     */
    private fun applicationTraceResultFrom(rpcResponse: RpcResponse, failure: Throwable?): ApplicationTraceResult {
        val rpcEC = rpcResponse.rpc_error_code
        val appEC = rpcResponse.app_error_code
        return when {
            failure != null -> ApplicationTraceResult.failure(failure)
            (rpcEC == RpcEC.RPC_OK || rpcEC == RpcEC.RPC_EC_INVALID) &&
                (appEC == ApplicationEC.OK || appEC == ApplicationEC.APPLICATION_EC_INVALID) -> ApplicationTraceResult.success()
            else -> ApplicationTraceResult.failure(rpcResponse.error)
        }
    }

    inner class AidlServerMetric(private val type: String, private val callingPackageName: String?) :
        RequestHandlerObserver.Metric {
        /**
         * The observer metric starts when this object is built, inside onReceived or
         * onCallbackStart, before onStart runs, and it is keyed only by the prefix.
         */
        private val rpcMetric = rpcRequestObserver.onRequestStarted(identifierPrefix)

        override fun onStart(rpcRequest: RpcRequest) {
            logger.d(
                "handling $type",
                "id" to rpcRequest.id.toString(),
                "service" to rpcRequest.service,
                "method" to rpcRequest.method,
                "from" to callingPackageName
            )
            logger.startOperation(
                AidlRpcApplicationTrace(rpcRequest.service, rpcRequest.method),
                identifier = identifierFromRequestId(rpcRequest.id)
            )
        }

        override fun onComplete(rpcRequest: RpcRequest, rpcResponse: RpcResponse, failure: Throwable?) {
            logger.endOperation(
                applicationTraceResultFrom(rpcResponse, failure),
                identifier = identifierFromRequestId(rpcRequest.id)
            )
            // Runs after the log operation ends, so the trace is closed even though the observer
            // is reached last.
            rpcMetric.onRpcResponse(rpcRequest, rpcResponse, failure)
        }

        override fun onPreProcessingFailure(step: String) {
            rpcMetric.onPreProcessingFailure(step)
        }
    }
}
