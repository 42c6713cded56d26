/*
 * Holds one process-wide shared flow of strings and lets coroutines publish the fixed
 * "update_menu" signal into it, while listeners collect getUpdates() to react.
 */
package app.menu;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

import kotlin.Unit;

/**
 * Shared signal telling listeners to update the menu.
 */
public final class MenuUpdates {

    public static final MenuUpdates instance = new MenuUpdates();

    /**
     * Built with no replay and no extra buffer, so late collectors never see earlier signals and
     * emit waits for current collectors.
     */
    public static final MutableSharedFlow<String> updates =
            SharedFlowKt.MutableSharedFlow(0, 0, BufferOverflow.SUSPEND);
    public final MutableSharedFlow<String> getUpdates() { return updates; }

    public final Object emitUpdateMenu(Continuation $completion) {
        Object res = updates.emit("update_menu", $completion);
        // Passes the suspension marker back so the caller suspends; otherwise emit finished at
        // once and Unit is the result.
        return res == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? res : Unit.INSTANCE;
    }
}
