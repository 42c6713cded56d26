/*
 * Shows nothing, a full-screen loading view, the page content, or an empty view set 50dp down for
 * any other state.
 */
package com.fensaren.phone_common.ui.view

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.model.LoadState

@Composable
fun CommonPageStateView(pageState: LoadState, content: @Composable () -> Unit) {
    when (pageState) {
        LoadState.NoLoading -> {}
        LoadState.Loading -> CommonLoading(modifier = Modifier.fillMaxSize())
        // Content is composed only while Completed, so its remembered state is lost whenever the
        // page goes back to Loading.
        LoadState.Completed -> content.invoke()
        else -> CommonEmpty(modifier = Modifier.fillMaxSize().padding(top = 50.dp))
    }
}
