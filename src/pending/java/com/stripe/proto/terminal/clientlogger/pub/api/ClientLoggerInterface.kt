/*
 * Exposes a client logging RPC service through the synchronous CrpcService contract, while the
 * actual work lives in abstract suspend methods that subclasses implement. getMessage turns a
 * method name into an empty request of the matching type. handleRequest switches on the same
 * names, casts the request and routes it through withLoggers to a private handler that bridges
 * into the suspend method with runBlocking. The name strings in getMessage and handleRequest must
 * match: a name missing from the first yields null, and one missing from the second yields a
 * BAD_REQUEST error.
 */
package com.stripe.proto.terminal.clientlogger.pub.api

import com.squareup.wire.Message
import com.stripe.jvmcore.crpcserver.CrpcRequestContext
import com.stripe.jvmcore.crpcserver.CrpcResult
import com.stripe.jvmcore.crpcserver.CrpcService
import com.stripe.proto.net.rpc.base.RpcEC
import kotlinx.coroutines.runBlocking

abstract class ClientLoggerInterface : CrpcService {
    /**
     * This differs from the "ClientLoggerApi" label that handleRequest passes to each logger as
     * apiName.
     */
    override val serviceName: String = "ClientLoggerService"

    // Each handler blocks the calling thread until the suspend implementation finishes.
    private fun handleReportLogEvents(
        request: ReportLogEventsRequest,
        requestContext: CrpcRequestContext,
    ): CrpcResult<ReportLogEventsResponse> {
        // The implementation's CrpcResult, success or error, is returned unchanged, and an
        // exception thrown inside runBlocking is rethrown here to withLoggers.
        return runBlocking { reportLogEvents(request, requestContext) }
    }

    private fun handleReportHealthMetric(
        request: ReportHealthMetricRequest,
        requestContext: CrpcRequestContext,
    ): CrpcResult<ReportHealthMetricResponse> {
        return runBlocking { reportHealthMetric(request, requestContext) }
    }

    private fun handleReportEvent(
        request: ReportEventRequest,
        requestContext: CrpcRequestContext,
    ): CrpcResult<ReportEventResponse> {
        return runBlocking { reportEvent(request, requestContext) }
    }

    private fun handleReportTrace(
        request: ReportTraceRequest,
        requestContext: CrpcRequestContext,
    ): CrpcResult<ReportTraceResponse> {
        return runBlocking { reportTrace(request, requestContext) }
    }

    private fun handleReportObservabilityData(
        request: ReportObservabilityDataRequest,
        requestContext: CrpcRequestContext,
    ): CrpcResult<ReportObservabilityDataResponse> {
        return runBlocking { reportObservabilityData(request, requestContext) }
    }

    private fun handleCompleteUpload(
        request: CompleteUploadRequest,
        requestContext: CrpcRequestContext,
    ): CrpcResult<CompleteUploadResponse> {
        return runBlocking { completeUpload(request, requestContext) }
    }

    private fun handleCreateUpload(
        request: CreateUploadRequest,
        requestContext: CrpcRequestContext,
    ): CrpcResult<CreateUploadResponse> {
        return runBlocking { createUpload(request, requestContext) }
    }

    /**
     * Each call builds a fresh default-valued request, so callers never share a message instance;
     * an unknown name returns null rather than throwing.
     */
    override fun getMessage(method: String): Message<*, *>? {
        return when (method) {
            "reportLogEvents" -> ReportLogEventsRequest()
            "reportHealthMetric" -> ReportHealthMetricRequest()
            "reportEvent" -> ReportEventRequest()
            "reportTrace" -> ReportTraceRequest()
            "reportObservabilityData" -> ReportObservabilityDataRequest()
            "completeUpload" -> CompleteUploadRequest()
            "createUpload" -> CreateUploadRequest()
            else -> null
        }
    }

    // Runs every logger's pre-call action, invokes the handler, then hands each logger
    // the result together with what its own pre-call action returned.
    private inline fun withLoggers(
        apiName: String,
        method: String,
        request: Message<*, *>,
        requestContext: CrpcRequestContext,
        handle: () -> CrpcResult<*>,
    ): CrpcResult<Message<*, *>> {
        // Pre-call results are keyed by logger identity, so if the same logger appears twice in
        // loggers, toMap keeps only its later result and both post-call calls receive that one.
        val preCallResults = loggers.map { logger ->
            logger to logger.preCallAction(apiName, method, request, requestContext)
        }.toMap()
        // The handler runs only after every pre-call action has finished; if it or any pre-call
        // action throws, no post-call action runs and the exception leaves this method.
        val result = handle()
        // Post-call actions run in the same order as loggers, each getting the shared result plus
        // whatever its own pre-call action returned, which may be null.
        for (logger in loggers) {
            logger.postCallAction(apiName, method, result, preCallResults[logger])
        }
        // Because of type erasure this cast is not checked at runtime; it only widens the typed
        // response to the Message type the dispatcher expects.
        @Suppress("UNCHECKED_CAST")
        return result as CrpcResult<Message<*, *>>
    }

    override fun handleRequest(
        method: String,
        request: Message<*, *>,
        requestContext: CrpcRequestContext,
    ): CrpcResult<Message<*, *>> {
        // Each branch casts the request to the type getMessage creates for that name, and a
        // mismatched type throws ClassCastException before any logger runs; for example
        // "reportTrace" casts to ReportTraceRequest and returns handleReportTrace's
        // CrpcResult<ReportTraceResponse>.
        return when (method) {
            "reportLogEvents" -> withLoggers(
                "ClientLoggerApi",
                method,
                request as ReportLogEventsRequest,
                requestContext,
            ) {
                handleReportLogEvents(request, requestContext)
            }
            "reportHealthMetric" -> withLoggers(
                "ClientLoggerApi",
                method,
                request as ReportHealthMetricRequest,
                requestContext,
            ) {
                handleReportHealthMetric(request, requestContext)
            }
            "reportEvent" -> withLoggers(
                "ClientLoggerApi",
                method,
                request as ReportEventRequest,
                requestContext,
            ) {
                handleReportEvent(request, requestContext)
            }
            "reportTrace" -> withLoggers(
                "ClientLoggerApi",
                method,
                request as ReportTraceRequest,
                requestContext,
            ) {
                handleReportTrace(request, requestContext)
            }
            "reportObservabilityData" -> withLoggers(
                "ClientLoggerApi",
                method,
                request as ReportObservabilityDataRequest,
                requestContext,
            ) {
                handleReportObservabilityData(request, requestContext)
            }
            "completeUpload" -> withLoggers(
                "ClientLoggerApi",
                method,
                request as CompleteUploadRequest,
                requestContext,
            ) {
                handleCompleteUpload(request, requestContext)
            }
            "createUpload" -> withLoggers(
                "ClientLoggerApi",
                method,
                request as CreateUploadRequest,
                requestContext,
            ) {
                handleCreateUpload(request, requestContext)
            }
            else -> CrpcResult.RpcError(
                RpcEC.BAD_REQUEST,
                "Unable to handle RPC request, method not found: $method",
                true,
            )
        }
    }

    /**
     * Each abstract method is called inside runBlocking, so any suspension here keeps the
     * dispatching thread blocked until the result is ready; a subclass can report failure by
     * returning an error CrpcResult instead of throwing.
     */
    abstract suspend fun reportLogEvents(
        request: ReportLogEventsRequest,
        requestContext: CrpcRequestContext,
    ): CrpcResult<ReportLogEventsResponse>

    abstract suspend fun reportHealthMetric(
        request: ReportHealthMetricRequest,
        requestContext: CrpcRequestContext,
    ): CrpcResult<ReportHealthMetricResponse>

    abstract suspend fun reportEvent(
        request: ReportEventRequest,
        requestContext: CrpcRequestContext,
    ): CrpcResult<ReportEventResponse>

    abstract suspend fun reportTrace(
        request: ReportTraceRequest,
        requestContext: CrpcRequestContext,
    ): CrpcResult<ReportTraceResponse>

    abstract suspend fun reportObservabilityData(
        request: ReportObservabilityDataRequest,
        requestContext: CrpcRequestContext,
    ): CrpcResult<ReportObservabilityDataResponse>

    abstract suspend fun completeUpload(
        request: CompleteUploadRequest,
        requestContext: CrpcRequestContext,
    ): CrpcResult<CompleteUploadResponse>

    abstract suspend fun createUpload(
        request: CreateUploadRequest,
        requestContext: CrpcRequestContext,
    ): CrpcResult<CreateUploadResponse>
}
