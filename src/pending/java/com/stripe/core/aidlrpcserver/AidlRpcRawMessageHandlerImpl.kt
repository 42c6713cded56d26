/*
 * Decodes raw request bytes from an AIDL caller into an RpcRequest, passes it to the request
 * handler and sends the encoded response back through the caller's listener, reporting each stage
 * to a metric object obtained from the observer. Update listeners are wired up by wrapping the
 * client's listener in a callback handler from the factory and registering an adapter with the
 * request handler. That adapter normalizes ids, records metrics and turns exceptions into error
 * responses. A request id of zero is replaced, and a response id of zero takes the request's id,
 * so responses and metrics can be matched to requests.
 */
package com.stripe.core.aidlrpcserver

import android.os.RemoteException
import com.stripe.core.aidlrpc.AidlRpcListener
import com.stripe.core.aidlrpc.AidlRpcUpdateListener
import com.stripe.jvmcore.logging.terminal.log.Log
import com.stripe.proto.net.rpc.base.ApplicationEC
import com.stripe.proto.net.rpc.base.RpcEC
import com.stripe.proto.net.rpc.base.RpcRequest
import com.stripe.proto.net.rpc.base.RpcResponse

class AidlRpcRawMessageHandlerImpl(
    private val aidlRpcRequestHandler: AidlRpcRequestHandler,
    private val callbackFactory: AidlRpcCallbackHandlerFactory,
    private val observer: RequestHandlerObserver,
    private val logger: Log
) : AidlRpcRawMessageHandler {
    /**
     * Pairs the response to send with an optional cause; only Failure carries a throwable, which
     * is handed to the metric's onComplete.
     */
    sealed class RpcProcessingResult {
        abstract val response: RpcResponse

        data class Failure(
            override val response: RpcResponse,
            val cause: Throwable
        ) : RpcProcessingResult()

        data class Success(
            override val response: RpcResponse
        ) : RpcProcessingResult()
    }

    override fun makeRequest(
        callingPackageName: String?,
        request: ByteArray,
        listener: AidlRpcListener
    ) {
        val metric = observer.onReceived(callingPackageName)

        // A decode or normalize failure ends the call early: the metric records a
        // "deserialization" pre-processing failure, onStart is never reached, and the caller gets
        // RPC_OK with INVALID_REQUEST and no request_id, since none could be read.
        val rpcRequest = runCatching { RpcRequest.ADAPTER.decode(request).normalize() }.onFailure {
            metric.onPreProcessingFailure("deserialization")
            logger.e(it)
        }.getOrElse {
            listener.onComplete(
                RpcResponse(
                    ec = RpcEC.RPC_OK,
                    aec = ApplicationEC.INVALID_REQUEST,
                    message = "Failed to parse request with error: ${it.message}"
                ).encode()
            )
            return
        }

        // Reached only after a successful decode, with the normalized request.
        metric.onStart(rpcRequest)

        val rpcResponse = try {
            RpcProcessingResult.Success(
                aidlRpcRequestHandler.handleRequest(callingPackageName, rpcRequest).normalize(
                    rpcRequest
                )
            )
        } catch (e: AidlRequestException) {
            // handle known errors
            logger.e(e)

            // Known request errors become SERVER_ERROR responses but are wrapped as Success
            // through toResult() with no cause, so the metric sees no failure cause for them.
            RpcResponse(
                request_id = rpcRequest.id,
                ec = RpcEC.RPC_OK,
                aec = ApplicationEC.SERVER_ERROR,
                message = "An unexpected error has occurred: ${e.message}"
            ).toResult()
        } catch (e: Throwable) {
            // catch all unknown errors
            logger.e(e)

            // Any other throwable, including Errors, becomes SERVER_ERROR as a Failure that
            // carries the cause into the metric.
            RpcProcessingResult.Failure(
                response = RpcResponse(
                    request_id = rpcRequest.id,
                    ec = RpcEC.RPC_OK,
                    aec = ApplicationEC.SERVER_ERROR,
                    message = "An unknown error has occurred: ${e.message}"
                ),
                cause = e
            )
        }

        // Metrics are completed before delivery, so a failed delivery to the listener is only
        // logged and is not reflected in the metric.
        metric.onComplete(rpcRequest, rpcResponse.response, (rpcResponse as? RpcProcessingResult.Failure)?.cause)
        // The listener lives in the calling process; a RemoteException or any other delivery error
        // is logged and swallowed rather than thrown back to the binder caller.
        try {
            listener.onComplete(rpcResponse.response.encode())
        } catch (e: RemoteException) {
            logger.e(e)
        } catch (t: Throwable) {
            logger.e(t)
        }
    }

    override fun clearUpdateListener(
        callingPackageName: String?,
        service: String
    ) {
        // Exceptions from clearing are logged and not rethrown; throwables that are not Exceptions
        // still propagate.
        try {
            aidlRpcRequestHandler.clearCallbackHandler(callingPackageName, service)
        } catch (e: Exception) {
            logger.e("failed to clear update listener", e)
        }
    }

    override fun setUpdateListener(
        callingPackageName: String?,
        service: String,
        updateListener: AidlRpcUpdateListener
    ) {
        try {
            // The factory builds a handler for this service that forwards updates to the client's
            // onUpdate.
            val handler = callbackFactory.create(
                service,
                updateListener::onUpdate
            )

            aidlRpcRequestHandler.setCallbackHandler(
                callingPackageName,
                service,
                object : AidlRpcCallbackHandler {
                    override fun handleCallback(request: RpcRequest): RpcResponse {
                        val metric = observer.onCallbackStart(callingPackageName)

                        val rpcRequest = request.normalize()

                        metric.onStart(rpcRequest)

                        val rpcResponse = runCatching {
                            RpcProcessingResult.Success(
                                handler.handleCallback(rpcRequest).normalize(rpcRequest)
                            )
                        }.getOrElse {
                            // A RemoteException from the client is reported as RPC_ERROR with no
                            // application code and as Success, so the metric gets no cause; any
                            // other throwable is SERVER_ERROR as a Failure carrying the cause.
                            when (it) {
                                is RemoteException -> {
                                    logger.e(it)

                                    RpcResponse(
                                        request_id = rpcRequest.id,
                                        ec = RpcEC.RPC_ERROR,
                                        message = "Failed to make AIDL request with error: ${it.message}"
                                    ).toResult()
                                }

                                else -> {
                                    logger.e(it)

                                    RpcProcessingResult.Failure(
                                        response = RpcResponse(
                                            request_id = rpcRequest.id,
                                            ec = RpcEC.RPC_OK,
                                            aec = ApplicationEC.SERVER_ERROR,
                                            message = "An unknown error has occurred: ${it.message}"
                                        ),
                                        cause = it
                                    )
                                }
                            }
                        }

                        metric.onComplete(rpcRequest, rpcResponse.response, (rpcResponse as? RpcProcessingResult.Failure)?.cause)
                        return rpcResponse.response
                    }
                }
            )
        } catch (e: Exception) {
            logger.e("failed to set update listener", e)
        }
    }

    // Assigns a fresh request id when the request carries none
    private fun RpcRequest.normalize() = takeIf { it.id != 0L } ?: copy(
        id = AidlRpcUtils.requestId()
    )

    // Ties the response to the request when it carries no request id
    private fun RpcResponse.normalize(request: RpcRequest) =
        takeIf { it.request_id != 0L } ?: copy(
            request_id = request.id
        )

    /**
     * With no cause this yields Success, and with one it yields Failure; every call in this class
     * omits the cause.
     */
    private fun RpcResponse.toResult(failureCause: Throwable? = null): RpcProcessingResult =
        if (failureCause == null) {
            RpcProcessingResult.Success(this)
        } else {
            RpcProcessingResult.Failure(this, failureCause)
        }
}
