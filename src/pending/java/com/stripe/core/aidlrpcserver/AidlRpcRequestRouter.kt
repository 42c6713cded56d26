/*
 * Routes each request by its service name to a message handler from the mapper, passing the
 * method, a context built from the caller and request, and the raw content bytes. Registering and
 * clearing update listeners are routed by service name in the same way. A registered listener
 * turns each update (method plus bytes) into a new RpcRequest and returns whatever response the
 * callback handler gives.
 */
package com.stripe.core.aidlrpcserver

import com.stripe.jvmcore.logging.terminal.log.Log
import com.stripe.proto.net.rpc.base.RpcRequest
import com.stripe.proto.net.rpc.base.RpcResponse
import okio.ByteString.Companion.toByteString

class AidlRpcRequestRouter(
    private val handlerMapper: ServiceHandlerMapper,
    private val logger: Log
) : AidlRpcRequestHandler {
    /**
     * Declared to throw AidlRequestException, which the raw message handler turns into a
     * SERVER_ERROR response; the returned response may lack a request id, which the caller then
     * fills in.
     */
    @Throws(AidlRequestException::class)
    override fun handleRequest(callingPackageName: String?, rpcRequest: RpcRequest): RpcResponse =
        handlerMapper.messageHandlerFromServiceName(rpcRequest.service)
            .handleMessage(
                rpcRequest.method,
                aidlRequestContextFromRpcRequest(callingPackageName, rpcRequest),
                rpcRequest.content.toByteArray()
            )

    override fun clearCallbackHandler(callingPackageName: String?, service: String) {
        logger.d(
            "clearing update listener",
            "callingPackage" to callingPackageName,
            "service" to service
        )
        // Logged at debug level before lookup, so the attempt is recorded even if the mapper fails
        // for this service.
        handlerMapper.messageHandlerFromServiceName(service).clearUpdateListener()
    }

    override fun setCallbackHandler(
        callingPackageName: String?,
        service: String,
        handler: AidlRpcCallbackHandler
    ) {
        logger.d(
            "setting update listener",
            "callingPackage" to callingPackageName,
            "service" to service
        )

        handlerMapper.messageHandlerFromServiceName(service)
            .setUpdateListener(object : AidlRpcMessageHandler.Listener {
                // Each update is sent as a new request that uses the service name captured at
                // registration and a fresh id from AidlRpcUtils.requestId(), so it never reuses a
                // client request's id.
                override fun onUpdate(method: String, content: ByteArray): RpcResponse =
                    handler.handleCallback(
                        RpcRequest(
                            service = service,
                            method = method,
                            id = AidlRpcUtils.requestId(),
                            content = content.toByteString()
                        )
                    )
            })
    }
}
