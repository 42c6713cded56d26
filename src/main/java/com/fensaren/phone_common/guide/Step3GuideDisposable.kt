/*
 * Defers a page scroll until disposal: once all three lateinit fields are set, dispose launches
 * ScrollToPageEffect on the stored coroutine scope.
 */
package com.fensaren.phone_common.guide

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.scroll.ScrollLayoutState
import app.scroll.ScrollToPageEffect

class Step3GuideDisposable : DisposableEffectResult {
    lateinit var guideState: ScrollLayoutState
    lateinit var scrollState: ScrollState
    lateinit var coroutineScope: CoroutineScope

    /**
     * Throws if any lateinit field is still unset; the scroll runs asynchronously after dispose
     * returns.
     */
    override fun dispose() {
        coroutineScope.launch { ScrollToPageEffect(guideState, scrollState).scroll() }
    }
}
