@file:JvmName("AidlRequestContextKt")

package com.stripe.core.aidlrpcserver

import com.stripe.proto.model.common.DeviceInfo
import com.stripe.proto.model.common.VersionInfoPb
import com.stripe.proto.net.rpc.base.RpcRequest

/**
 * Converts an [RpcRequest] to an [AidlRequestContext].
 *
 * @param callingPackageName The optional Android package name of the calling process.
 * @param rpcRequest The [RpcRequest] for which to create a context.
 * @returns An instance of [AidlRequestContext] with information about the submitted [rpcRequest]
 * and [callingPackageName].
 */
fun aidlRequestContextFromRpcRequest(
    callingPackageName: String?,
    rpcRequest: RpcRequest,
): AidlRequestContext {
    // Missing device_info or version_info become default messages, so the context's non-null
    // fields are always filled; every other field is copied unchanged.
    return AidlRequestContext(
        requestId = rpcRequest.id,
        sessionToken = rpcRequest.session_token,
        localIpAddress = rpcRequest.local_ip_address,
        deviceInfo = rpcRequest.device_info ?: DeviceInfo(),
        versionInfo = rpcRequest.version_info ?: VersionInfoPb(),
        parentTraceId = rpcRequest.parent_trace_id,
        parentId = rpcRequest.parent_id,
        callingPackageName = callingPackageName,
    )
}
