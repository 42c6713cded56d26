package com.stripe.core.aidlrpcserver

import com.stripe.jvmcore.loggingmodels.ApplicationTrace

/**
 * An [ApplicationTrace] for an RPC over AIDL, identified by its service and method.
 */
class AidlRpcApplicationTrace(service: String, method: String) : ApplicationTrace(service, method)
