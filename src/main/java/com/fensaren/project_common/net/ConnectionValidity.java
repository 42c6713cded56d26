/*
 * Holds a process-wide state flow of connection status strings that starts at "valid".
 * `markInvalid` and `markValid` overwrite that value, and collectors of `getValidityState` see
 * each change. Setting the value it already has emits nothing, because a state flow skips equal
 * values.
 */
package com.fensaren.project_common.net;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class ConnectionValidity {
    public static final ConnectionValidity instance = new ConnectionValidity();

    /**
     * The field is static, so every caller, through `instance` or otherwise, shares this single
     * flow.
     */
    public static final MutableStateFlow<String> validityState = StateFlowKt.MutableStateFlow("valid");

    public static final int threshold = 8;

    public final void markInvalid() {
        validityState.setValue("invalid");
    }

    public final void markValid() {
        validityState.setValue("valid");
    }

    public final MutableStateFlow<String> getValidityState() {
        return validityState;
    }
}
