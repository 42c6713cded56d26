/*
 * Lays out the place-order page body: a banner, a top bar, a divider and the dish menu stacked
 * top-down, plus a full-size overlay shown only while the bottom sheet is expanded. showContent
 * wraps alpha in a State and calls the content class directly with empty padding. The class builds
 * the click actions and the overlay's draw and tap handlers from the sheet state, keyboard
 * controller, dialog flag, scope and view model it holds.
 */
package com.fensaren.phone_order.place_order.ui.page

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.fensaren.phone_order.place_order.ui.view.OrderBannerView
import com.fensaren.phone_order.place_order.ui.view.PlaceOrderMenu
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import kotlinx.coroutines.CoroutineScope
import app.theme.ThemeColors

/**
 * Scaffold content as a class. The padding argument is never read, so the content is not inset
 * by it.
 */
internal class PlaceOrderSheetContentLambda(
    private val sheetState: BottomSheetScaffoldState,
    private val alphaState: State<Float>,
    private val keyboardController: SoftwareKeyboardController?,
    private val showLanguageSettingDialog: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val viewModel: PlaceOrderViewModel,
) : @Composable (PaddingValues) -> Unit {
    /**
     * invoke is composable, so its remember calls are stored in the composition of whoever calls
     * it, here showContent.
     */
    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                OrderBannerView()
                // onClose is remembered without keys and keeps the first showLanguageSettingDialog. onMore is
                // rebuilt on every recomposition.
                PlaceOrderTopBar(
                    clickBack = remember {
                        SetFlagTrueAction(showLanguageSettingDialog)
                    },
                    clickCart = EmitEventAction(scope)
                )
                Divider(
                    color = ThemeColors.colorL
                )
                // The hide-keyboard action is kept until keyboardController changes, while
                // selectDishes gets a fresh instance on each recomposition.
                PlaceOrderMenu(
                    onBack = remember(keyboardController) {
                        HideKeyboardAction(keyboardController)
                    },
                    selectDishes = HideKeyboardAndShowAction(keyboardController, viewModel)
                )
            }
            // Reading currentValue here recomposes this content when the sheet changes state; in
            // any other state no overlay exists and taps reach the menu.
            if (sheetState.bottomSheetState.currentValue == BottomSheetValue.Expanded) {
                // Placed after the Column, so it draws on top and takes taps before the menu.
                // pointerInput is keyed on Unit, so the first tap handler keeps running across
                // recompositions and later instances built with a new scope or sheetState are not
                // used.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .drawBehind(
                            onDraw = remember(alphaState) {
                                // alphaState comes from rememberUpdatedState, so the State object
                                // stays the same while its value changes, and keying on it keeps
                                // one draw instance across alpha changes.
                                DrawBehindAlphaLambda(alphaState)
                            }
                        )
                        .pointerInput(Unit, PlaceOrderTapGestureLambda(scope, sheetState))
                )
            }
        }
    }

}

/** The place-order page's menu content under the cart sheet, dimmed by the sheet's scrim alpha. */
@Composable
internal fun showContent(
    sheetState: BottomSheetScaffoldState,
    alpha: Float,
    keyboardController: SoftwareKeyboardController?,
    showLanguageSettingDialog: MutableState<Boolean>,
    scope: CoroutineScope,
    viewModel: PlaceOrderViewModel,
) {
    val alphaState = rememberUpdatedState(alpha)
    // A new content object is built on each recomposition and invoked at once with zero padding
    // rather than handed to a scaffold.
    PlaceOrderSheetContentLambda(sheetState, alphaState, keyboardController, showLanguageSettingDialog, scope, viewModel)(PaddingValues())
}
