/*
 * Decides whether a client may use extended transactions by comparing its reported version to a
 * minimum set per client type.
 */
package com.stripe.core.transaction

import com.stripe.core.version.POSVersion
import com.stripe.proto.model.common.VersionInfoPb
import com.stripe.proto.model.common.VersionInfoPb.ClientType

fun VersionInfoPb.allowExtendedTransactions(): Boolean {
    val minVersions = mapOf(
        ClientType.JS_SDK to POSVersion(1, 1, 0, null),
        ClientType.IOS_SDK to POSVersion(2, 1, 0, null),
        ClientType.ANDROID_SDK to POSVersion(2, 4, 0, null),
        ClientType.JAVA_SDK to POSVersion(
            1, 0, 0, POSVersion.SubPatch("b", 1)
        )
    )
    val minVersion = minVersions[client_type]
    val version = client_version?.let(POSVersion::toPOSVersion)
    // Unlisted client types or missing versions give false; for example an ANDROID_SDK at 2.3.0
    // fails while 2.4.0 passes.
    return minVersion != null && version != null && version >= minVersion
}
