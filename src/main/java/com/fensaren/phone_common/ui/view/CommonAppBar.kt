/*
 * Draws a fixed-height top bar on a Surface, with a back icon on the left, a one-line title in the
 * middle and a caller-supplied action slot on the right. The left Box and the right Row both take
 * weight 1f, so they split the leftover width equally and the title stays centered whatever the
 * slot holds. Tapping the back icon runs onBack when it is given, and otherwise finishes the host
 * Activity. The second overload sends border to elevation and padding to contentPadding, wraps
 * endContent as the action slot, and leaves every other parameter at its default.
 */
package com.fensaren.phone_common.ui.view

import android.app.Activity
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.ThemeColors
import ui.clickeffect.clickableNoIndication

/**
 * 通用顶部栏（默认白色背景、高度120）。
 * 左侧返回按钮点击时调用 onBack，未提供时关闭当前 Activity；中间标题居中；右侧支持自定义操作区（slot）。
 */
@Composable
fun CommonAppBar(
    modifier: Modifier = Modifier,
    title: String = "",
    titleColor: Color = ThemeColors.colorC,
    showBack: Boolean = true,
    @DrawableRes backIconRes: Int? = null,
    backgroundColor: Color = Color.White,
    actions: @Composable RowScope.() -> Unit = {},
    spacing: Dp = 18.dp,
    contentPadding: PaddingValues = PaddingValues(end = 12.dp),
    elevation: Dp = 0.dp,
    onBack: (() -> Unit)? = null
) {
    // The caller's modifier goes to this Surface, not to the inner Row, so it cannot change the
    // bar's fixed 120dp height.
    Surface(
        modifier = modifier,
        color = backgroundColor,
        elevation = elevation
    ) {
        // The composition's context must be an Activity itself, because this unchecked cast throws
        // otherwise. It runs before showBack is checked, so it applies even when no back icon is
        // shown.
        val activity =
            LocalContext.current as Activity
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(
                    120.dp
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Using a Box with weight to create a balanced layout, even when the action slot is empty.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // When showBack is false the empty weighted Box still takes its share of the
                // width, so the title stays centered.
                if (showBack) {
                    // A null backIconRes falls back to the shared back-arrow drawable.
                    // onBack?.invoke() yields Unit when onBack is set, so the elvis branch
                    // finishes the Activity only when onBack is null. The click modifier comes
                    // first, so the touch area covers the full height and the 40dp side padding.
                    Image(
                        painter = painterResource(id = backIconRes ?: com.fensaren.phone_common.R.drawable.ic_common_back_arrow),
                        contentDescription = null, modifier = Modifier
                            .clickableNoIndication(onClick = { onBack?.invoke() ?: activity.finish() })
                            .fillMaxHeight()
                            .padding(horizontal = 40.dp)
                            .size(80.dp),
                    )
                }
            }
            // Title text with specified color
            val titleTextStyle = AppTypography.title
                .copy(color = titleColor) // Overriding the color

            // The title is not weighted, so it is measured first and the two side areas share what
            // is left. A title wider than the bar is cut to one line with an ellipsis.
            Text(
                text = title,
                style = titleTextStyle,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )

            // spacedBy with Alignment.End places the actions against the right edge with spacing
            // between them. The default contentPadding keeps them 12dp from that edge.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(contentPadding),
                horizontalArrangement = Arrangement.spacedBy(spacing, Alignment.End),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The slot runs in this Row's RowScope, so actions can use weight and align.
                actions()
            }
        }
    }
}

/**
 * [CommonAppBar] in the form the payment terminal screen calls it: the shadow as border, the
 * content padding as padding and the trailing actions as endContent.
 */
@Composable
fun CommonAppBar(
    title: String,
    border: Dp,
    padding: PaddingValues,
    endContent: @Composable () -> Unit
) = CommonAppBar(title = title, elevation = border, contentPadding = padding, actions = { endContent() })
