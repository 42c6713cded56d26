package com.stripe.core.aidlrpcserver

import com.stripe.proto.model.common.DeviceInfo
import com.stripe.proto.model.common.VersionInfoPb

/**
 * Contextual information about an RPC over AIDL request.
 */
data class AidlRequestContext(
    /**
     * The ID of this RPC request.
     */
    val requestId: Long,
    /**
     * The session token for this RPC request.
     */
    val sessionToken: String,
    /**
     * The calling device's local IP address.
     */
    val localIpAddress: String,
    /**
     * The calling device's [DeviceInfo].
     */
    val deviceInfo: DeviceInfo,
    /**
     * The calling device's [VersionInfoPb].
     */
    val versionInfo: VersionInfoPb,
    /**
     * The ID of the parent trace of this RPC request.
     */
    val parentTraceId: String = "",
    /**
     * The ID of the parent op of this RPC request.
     */
    val parentId: Long = 0,
    /**
     * The Android package name of the calling process.
     */
    val callingPackageName: String? = null,
)
