/*
 * Dagger bindings that assemble the AIDL RPC server's raw message handler. Base builds
 * AidlRpcRawMessageHandlerImpl from three parts: an AidlRpcRequestRouter over the
 * ServiceHandlerMapper, a DefaultAidlRpcCallbackHandlerFactory over the
 * SerializationHandlerMapper, and an AidlServiceLogger observer labelled with the @ObserverPrefix
 * string. Default binds the no-op serialization mapper, and Custom declares no bindings. Log,
 * RpcRequestObserver, ServiceHandlerMapper and the prefix must be bound by another module of the
 * same component.
 */
package com.stripe.core.aidlrpcserver.dagger

import com.stripe.core.aidlrpcserver.AidlRpcCallbackHandlerFactory
import com.stripe.core.aidlrpcserver.AidlRpcRawMessageHandler
import com.stripe.core.aidlrpcserver.AidlRpcRawMessageHandlerImpl
import com.stripe.core.aidlrpcserver.AidlRpcRequestHandler
import com.stripe.core.aidlrpcserver.AidlRpcRequestRouter
import com.stripe.core.aidlrpcserver.AidlServiceLogger
import com.stripe.core.aidlrpcserver.DefaultAidlRpcCallbackHandlerFactory
import com.stripe.core.aidlrpcserver.NoOpSerializationHandlerMapper
import com.stripe.core.aidlrpcserver.RequestHandlerObserver
import com.stripe.core.aidlrpcserver.SerializationHandlerMapper
import com.stripe.core.aidlrpcserver.ServiceHandlerMapper
import com.stripe.core.rpc.server.observability.RpcRequestObserver
import com.stripe.jvmcore.dagger.ServiceScoped
import com.stripe.jvmcore.logging.terminal.log.Log
import dagger.Provides

object AidlRpcServerModule {

    /**
     * Bindings shared by all services.
     */
    @dagger.Module
    object Base {
        /**
         * Only this binding is scoped, so one raw handler exists per service scope; the unscoped
         * bindings below give a fresh instance to each injection, which here means whenever the
         * raw handler is built.
         */
        @ServiceScoped
        @Provides
        internal fun provideAidlRpcRawMessageHandler(
            requestHandler: AidlRpcRequestHandler,
            callbackHandlerFactory: AidlRpcCallbackHandlerFactory,
            requestHandlerObserver: RequestHandlerObserver,
            logger: Log
        ): AidlRpcRawMessageHandler =
            AidlRpcRawMessageHandlerImpl(
                requestHandler,
                callbackHandlerFactory,
                requestHandlerObserver,
                logger
            )

        @Provides
        internal fun provideAidlRpcMessageHandlerListenerFactory(
            serializationHandlerMapper: SerializationHandlerMapper
        ): AidlRpcCallbackHandlerFactory =
            DefaultAidlRpcCallbackHandlerFactory(serializationHandlerMapper)

        @Provides
        internal fun provideAidlRpcRequestHandler(
            handlerMapper: ServiceHandlerMapper,
            logger: Log
        ): AidlRpcRequestHandler = AidlRpcRequestRouter(handlerMapper, logger)

        @Provides
        internal fun provideRequestHandlerObserver(
            logger: Log,
            rpcRequestObserver: RpcRequestObserver,
            @ObserverPrefix prefix: String
        ): RequestHandlerObserver =
            AidlServiceLogger(logger, rpcRequestObserver, prefix)
    }

    /**
     * Base needs a SerializationHandlerMapper, and only this module binds one among those shown; a
     * component that leaves Default out has to provide its own.
     */
    @dagger.Module
    object Default {
        /**
         * Default NoOp implementation.
         */
        @Provides
        fun provideSerializationHandlerMapper(): SerializationHandlerMapper =
            NoOpSerializationHandlerMapper
    }

    /**
     * A placeholder for custom bindings.
     */
    @dagger.Module
    object Custom
}
