package com.stripe.core.aidlrpcserver

import com.stripe.proto.net.rpc.base.RpcRequest
import com.stripe.proto.net.rpc.base.RpcResponse

/**
 * Default implementation of a [AidlRpcCallbackHandlerFactory] that uses a [SerializationHandlerMapper]
 * to perform translation between [RpcRequest] and [RpcResponse] with whatever type specific to the
 * service. When no handler is mapped for the service, `RpcRequest.encode()` and
 * `RpcResponse.ADAPTER.decode()` are used.
 */
class DefaultAidlRpcCallbackHandlerFactory(
    private val serializationHandlerMapper: SerializationHandlerMapper
) : AidlRpcCallbackHandlerFactory {

    class CustomSerializationAidlRpcMessageHandlerListener(
        private val serialize: (RpcRequest) -> ByteArray,
        private val deserialize: (ByteArray) -> RpcResponse,
        private val onUpdate: (ByteArray) -> ByteArray
    ) : AidlRpcCallbackHandler {

        /**
         * Serializes the request, passes the bytes to the client through onUpdate, and decodes the
         * reply. An exception from any step propagates to the caller.
         */
        override fun handleCallback(request: RpcRequest): RpcResponse {
            val rawRequest = serialize(request)
            val rawResponse = onUpdate(rawRequest)
            return deserialize(rawResponse)
        }
    }

    override fun create(service: String, onUpdate: (ByteArray) -> ByteArray): AidlRpcCallbackHandler {
        // The service is looked up once, when the handler is created. If no handler is mapped,
        // both directions fall back to plain RpcRequest/RpcResponse encoding, so the two sides
        // always use the same format.
        val serializationHandler = serializationHandlerMapper.serializationHandlerFromServiceName(service)
        return CustomSerializationAidlRpcMessageHandlerListener(
            serialize = serializationHandler?.let { it::serializeCallbackRequest } ?: RpcRequest::encode,
            deserialize = serializationHandler?.let { it::deserializeCallbackResponse } ?: RpcResponse.ADAPTER::decode,
            onUpdate = onUpdate
        )
    }
}
