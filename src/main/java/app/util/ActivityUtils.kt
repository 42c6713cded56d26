package app.util

import android.app.Activity
import android.view.WindowManager

/**
 * Window helpers for screens that take input from a hardware scanner instead of the soft keyboard.
 */
object ActivityUtils {
    /**
     * Keeps the soft keyboard hidden while a field of this activity holds the focus, so a scanner
     * (which types like a keyboard) can fill the field without the keyboard covering the screen.
     */
    fun prepareInput(activity: Activity) {
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }
}
