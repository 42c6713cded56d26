/*
 * Wraps each cRPC server call with a trace and a timed metric. preCallAction starts both and
 * bundles them in a PendingCall, which postCallAction receives as its payload and uses to end
 * them. The trace is ended only when the result's shouldLogTrace flag is set, while the metric is
 * ended in every branch, with an outcome chosen by result kind. The PendingCall from preCallAction
 * must be the one passed to postCallAction for the same call.
 */
package com.stripe.core.logginginterceptors

import com.squareup.wire.Message
import com.stripe.jvmcore.crpcserver.CrpcRequestContext
import com.stripe.jvmcore.crpcserver.CrpcResult
import com.stripe.jvmcore.crpcserver.ServiceLogger
import com.stripe.jvmcore.logginginterceptors.PendingCall
import com.stripe.jvmcore.loggingmodels.MetricLogger
import com.stripe.jvmcore.loggingmodels.Outcome
import com.stripe.jvmcore.loggingmodels.Trace
import com.stripe.jvmcore.loggingmodels.TraceLogger

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TraceLoggingCrpcServerInterceptor @Inject constructor(
    private val metricLogger: MetricLogger,
    private val traceLogger: TraceLogger
) : ServiceLogger<PendingCall> {
    companion object {
        /**
         * One metric domain for all server calls; the service name is used as the group and the
         * method as the procedure.
         */
        private const val METRIC_DOMAIN = "rpc_server"
    }

    override fun <M : Message<M, *>> preCallAction(
        service: String,
        method: String,
        request: M,
        context: CrpcRequestContext
    ): PendingCall {
        val startedTrace = traceLogger.startTrace(
            domain = service,
            procedure = method,
            request = request,
            traceContext = context.traceContext?.let {
                Trace.Context(
                    serialNumber = it.serialNumber,
                    sessionId = it.sessionId,
                    actionId = it.actionId
                )
            }
        )

        val startedMetric = metricLogger.startTimedMetric(
            domain = METRIC_DOMAIN,
            group = service,
            procedure = method
        )

        // This is handed back as payload to postCallAction, so the trace and metric started here
        // are the ones ended there.
        return PendingCall(
            trace = startedTrace,
            metric = startedMetric
        )
    }

    override fun <M : Message<M, *>> postCallAction(
        service: String,
        method: String,
        result: CrpcResult<M>,
        payload: PendingCall
    ) {
        when (result) {
            is CrpcResult.Success<M> -> {
                // When shouldLogTrace is false the trace is left unended, but the metric below is
                // still ended.
                result.takeIf { it.shouldLogTrace }
                    ?.let {
                        traceLogger.endTraceWithSuccess(
                            trace = payload.trace,
                            response = it.content
                        )
                    }

                metricLogger.endTimedMetric(metric = payload.metric, outcome = Outcome.Ok)
            }
            is CrpcResult.ApplicationError<M> -> {
                result.takeIf { it.shouldLogTrace }
                    ?.let {
                        traceLogger.endTraceWithErrorMessage(
                            trace = payload.trace,
                            errorMessage = it.errorMessage,
                            errorCode = it.errorCode.toString()
                        )
                    }

                // The result's error code is turned into an application-error outcome.
                metricLogger.endTimedMetric(
                    metric = payload.metric,
                    outcome = Outcome.RpcApplicationError.toOutcome(result.errorCode)
                )
            }
            is CrpcResult.RpcError<M> -> {
                result.takeIf { it.shouldLogTrace }
                    ?.let {
                        // Same trace handling as application errors; only the metric outcome below
                        // differs, recording a transport error.
                        traceLogger.endTraceWithErrorMessage(
                            trace = payload.trace,
                            errorMessage = it.errorMessage,
                            errorCode = it.errorCode.toString()
                        )
                    }

                metricLogger.endTimedMetric(
                    metric = payload.metric,
                    outcome = Outcome.RpcTransportError.toOutcome(result.errorCode)
                )
            }
        }
    }
}
