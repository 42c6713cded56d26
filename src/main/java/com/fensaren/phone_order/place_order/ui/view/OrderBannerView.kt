/*
 * Shows a full-width 220dp banner that uses the kiosk theme's menu top image URL when one is set,
 * and a bundled drawable otherwise.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_order.R
import kiosk.theme.KioskThemeManager
import ui.clickeffect.rememberUrlPainter

@Composable
fun OrderBannerView() {
    val url = KioskThemeManager.setting?.menu_page_top_image
    // isNullOrBlank covers a missing setting, a null field, an empty string and whitespace only;
    // each of these falls back to the local drawable.
    val painter = if (url.isNullOrBlank()) {
        painterResource(R.drawable.ic_order_menu_banner)
    } else {
        rememberUrlPainter(url)
    }
    Image(
        painter = painter,
        contentDescription = null,
        modifier = Modifier
            .fillMaxWidth()
            .height(220.dp),
        contentScale = ContentScale.FillBounds, // 拉伸铺满容器
    )
}
