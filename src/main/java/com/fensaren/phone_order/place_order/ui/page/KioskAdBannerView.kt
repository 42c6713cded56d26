/*
 * Shows the theme's ad images as a full-screen pager that moves to the next image every 20 seconds
 * and wraps back to the first, passing any tap to the caller.
 */
package com.fensaren.phone_order.place_order.ui.page

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import kiosk.theme.KioskThemeManager
import kotlinx.coroutines.delay
import ui.clickeffect.clickableNoIndication
import ui.clickeffect.rememberUrlPainter

@OptIn(ExperimentalPagerApi::class)
@Composable
fun KioskAdBannerView(onClick: () -> Unit) {
    // Null when the theme has no setting, and then nothing is drawn.
    val imgs = KioskThemeManager.setting?.ad_page_images
    // an empty list would divide by zero when advancing the page
    if (!imgs.isNullOrEmpty()) {
        val pagerState = rememberPagerState(0)
        // Keyed on the current page, so every page change, a manual swipe included, cancels the
        // wait and starts a fresh 20-second delay.
        LaunchedEffect(pagerState.currentPage) {
            delay(20000)
            // With three images, page 2 advances to (2 + 1) % 3 = 0, back to the first.
            pagerState.animateScrollToPage((pagerState.currentPage + 1) % imgs.size)
        }
        HorizontalPager(
            imgs.size,
            Modifier.fillMaxSize(),
            pagerState
        ) { index ->
            Image(
                painter = rememberUrlPainter(
                    imgs[index]
                ),
                contentScale = ContentScale.FillBounds,
                contentDescription = null,
                modifier = Modifier.fillMaxSize().clickableNoIndication {
                    onClick()
                }
            )
        }
    }
}

/** The page's name for the ad page: a tap anywhere on it runs clickOtherPart. */
@Composable
fun showAdPage(clickOtherPart: () -> Unit) = KioskAdBannerView(onClick = clickOtherPart)
