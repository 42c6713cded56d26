package com.stripe.core.aidlrpcserver

/**
 * An instance of [SerializationHandlerMapper] that disables custom serialization.
 */
object NoOpSerializationHandlerMapper : SerializationHandlerMapper {
    /**
     * Always null, so every service uses plain RpcRequest/RpcResponse encoding.
     */
    override fun serializationHandlerFromServiceName(service: String): SerializationHandlerMapper.SerializationHandler? = null
}
