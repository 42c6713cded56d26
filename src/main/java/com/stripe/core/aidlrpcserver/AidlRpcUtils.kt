package com.stripe.core.aidlrpcserver

import android.content.Context
import android.os.Binder
import java.util.UUID
import kotlin.math.abs

/**
 * [AidlRpcUtils] provides a few handy methods to deal with the complexities of the AIDL machinery.
 */
class AidlRpcUtils {

    companion object {
        /**
         * Generates a request id with a unique identifier.
         */
        fun requestId() = abs(UUID.randomUUID().leastSignificantBits)

        /**
         * Given a [context], get the caller identity (via the package name given by the Android OS)
         * and runs [block] with it while the calling identity is cleared, restoring it afterwards.
         */
        fun withIdentityPreserved(context: Context, block: (String?) -> Unit) {
            // The calling uid must be read before the identity is cleared; after that,
            // getCallingUid returns this process's uid. getNameForUid may return null, so block
            // can receive null.
            val callerIdentity = context.packageManager.getNameForUid(Binder.getCallingUid())
            val _idt = Binder.clearCallingIdentity()
            try {
                block(callerIdentity)
            } finally {
                // Runs even if block throws, so the binder thread never keeps the cleared
                // identity.
                Binder.restoreCallingIdentity(_idt)
            }
        }
    }
}
