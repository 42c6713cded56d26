/*
 * Builds the phone ordering screen in Jetpack Compose. PlaceOrderPage reads the load state and a
 * set of boolean flags from PlaceOrderViewModel and NewConfirmOrderViewModel. It shows a spinner
 * while loading; otherwise it composes the menu plus whichever selectors, checkout page, cart, ad
 * page and dialogs those flags switch on. PlaceOrderCompletedContent wraps the menu in a Scaffold
 * with a bottom bar and a hidden bottom sheet of categories, and collapses that sheet on back
 * events. Every composable here gets its view models through viewModel(), so a flag set in one is
 * seen by the others when they share a store owner; for example, the bottom bar's submit opens the
 * checkout page composed by PlaceOrderPage.
 */
package com.fensaren.phone_order.place_order.ui.page

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.base.BaseActivity
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.CommonButton
import com.fensaren.phone_common.ui.view.CommonDialog
import com.fensaren.phone_common.ui.view.CommonLoading
import com.fensaren.phone_common.ui.view.CommonNumberBadgeView
import com.fensaren.phone_order.R
import com.fensaren.phone_order.confirm_order.view_model.NewConfirmOrderViewModel
import com.fensaren.phone_order.place_order.activity.PlaceOrderActivity
import com.fensaren.phone_order.place_order.ui.view.showAbNormalShopDialog
import com.fensaren.phone_order.place_order.ui.view.showCartPage
import com.fensaren.phone_order.place_order.ui.view.showComboProductPanel
import com.fensaren.phone_order.place_order.ui.view.showComboProductSelector
import com.fensaren.phone_order.place_order.ui.view.showDeliverySelector
import com.fensaren.phone_order.place_order.ui.view.showNormalSelector
import com.fensaren.phone_order.place_order.ui.view.showPizzaBuilderSelector
import com.fensaren.phone_order.place_order.ui.view.OrderTypeSelectView
import com.fensaren.phone_order.place_order.ui.view.TimeoutToastView
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import com.fensaren.project_common.utils.PriceFormatter

import cashbox.CashBoxRepository
import app.dish.combo.collectSizeIds
import app.dish.combo.findBySize
import dish.extensions.isCombo
import dish.extensions.isPizza
import app.dish.combo.isSelectable
import dish.extensions.totalPrice
import app.dish.combo.toDishesModel
import dish.extensions.totalCount
import kiosk.theme.KioskThemeManager

import kotlinx.coroutines.launch
import androidx.compose.foundation.clickable
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import app.icons.HomeIcon
import app.icons.IconScope
import app.icons.OrderShoppingCart

@Composable
fun PlaceOrderPage() {
    // The cast throws ClassCastException if this page is hosted by any activity other than
    // PlaceOrderActivity.
    val ctx = (LocalContext.current as PlaceOrderActivity)

    val vm = viewModel<PlaceOrderViewModel>()

    val confirmVm = viewModel<NewConfirmOrderViewModel>()

    // Reading .value during composition subscribes this composable, so a change of load state
    // recomposes the whole page.
    val loadState = vm.loadState.value

    val signOutInProgress = remember { mutableStateOf(false) }

    // The effect is keyed on a boolean, so the cash box refreshes on first composition and on
    // every flip of that value. Opening the cart turns the key false and triggers a refresh;
    // closing it turns the key true and triggers another.
    LaunchedEffect(!confirmVm.dialogVisible.value && !vm.showCart.value) {
        CashBoxRepository.refresh(ctx)
    }

    // Every state other than Loading, error states included, falls through to the full content.
    when (loadState) {
        LoadState.Loading -> {
            CommonLoading(modifier = Modifier.fillMaxSize())
        }

        else -> {
            if (vm.showCompleted.value) {
                PlaceOrderCompletedContent()
            }

            // The guest picks dine-in or take-away before ordering.
            if (vm.orderTypeEmpty.value) {
                OrderTypeSelectView(vm)
            }

            // Branch order matters: a dish that is both pizza and combo is handled as a pizza.
            if (vm.showSelector.value && vm.selectedDish.value != null) {
                val dish = vm.selectedDish.value!!
                when {
                    dish.isPizza -> {
                        // Cancelling the pizza builder hides the selector, resets selectedIndex to
                        // 1, and also calls vm.close(), which the other branches do not do.
                        showPizzaBuilderSelector(
                            dish = dish,
                            pendingCancel = {
                                vm.showSelector.value = false
                                vm.selectedIndex.value = 1

                                vm.close()
                            }
                        )
                    }

                    dish.isCombo -> {
                        showComboProductSelector(
                            dish = dish,
                            onBack = {
                                vm.showSelector.value = false
                                vm.selectedIndex.value = 1
                            }
                        )

                        // The combo panel and the combo pizza builder below are mutually exclusive
                        // through comboMode. The panel shows while a product is picked and
                        // comboMode is off; the builder takes over once comboMode is on.
                        if (vm.selectedProduct.value != null && vm.comboMode.not()) {
                            showComboProductPanel(dish, {
                                vm.setComboMode(false)
                            }, vm)
                        }

                        if (vm.comboMode && vm.selectedProduct.value != null && vm.selectedCombo() != null) {
                            val combo = vm.selectedCombo()!!
                            val product = vm.selectedProduct.value!!
                            val selectedSize = vm.selectedSize.value
                            // With a chosen size_id, findBySize resolves the product's entry for
                            // that combo and size, and its isSelectable decides whether the
                            // builder is enabled. With no size selected, the product's own
                            // isSelectable is used.
                            val sizeSelected = selectedSize?.size_id?.let {
                                product.findBySize(combo, it)
                            } ?: product

                            // key() discards the builder's remembered state whenever the product
                            // id or vm.selectorKey changes. Switching products, or bumping
                            // selectorKey, therefore starts the builder fresh instead of reusing
                            // the previous selections.
                            key(product.id, vm.selectorKey) {
                                showPizzaBuilderSelector(
                                    dish = product.toDishesModel(),
                                    hasSizeSelection = true,
                                    variantIds = product.collectSizeIds(combo),
                                    selectedVariantId = vm.comboSelection.selectedSizes(combo, product),
                                    selectedOptionIds = vm.comboSelection.selectedOptions(combo, product),
                                    isEnable = sizeSelected.isSelectable,
                                    pendingSelected = {
                                        vm.setComboMode(false)
                                        vm.comboSelection.setComboSelected(true)
                                    },
                                    pendingCancel = {
                                        vm.setComboMode(false)
                                        vm.comboSelection.setComboSelected(false)
                                    }
                                )
                            }
                        }
                    }

                    else -> {
                        // A dish with no extra options, no extra needing list and a spec_type
                        // other than "multi" gets the simple delivery selector; a null list counts
                        // as empty. Any one of those present, such as spec_type "multi", routes to
                        // the normal selector.
                        if (dish.extra_option_list.isNullOrEmpty()
                            && dish.extra_needing_list.isNullOrEmpty()
                            && dish.spec_type != "multi"
                        ) {
                            showDeliverySelector(
                                dish,
                                onClose = {
                                    vm.showSelector.value = false
                                    vm.selectedIndex.value = 1
                                })
                        } else {
                            // onAdd also turns comboMode off, so a combo flow left half-open does
                            // not resurface after a plain dish is added.
                            showNormalSelector(
                                dish,
                                onAdd = {
                                    vm.setComboMode(false)
                                    vm.showSelector.value = false
                                    vm.selectedIndex.value = 1
                                },
                            )
                        }
                    }
                }
            }

            // The bottom bar's place-order button sets dialogVisible, so the checkout page appears
            // here as soon as a submission starts.
            if (confirmVm.dialogVisible.value) {
                showCheckoutPage()
            }

            if (confirmVm.loadingVisible.value) {
                CommonLoading(modifier = Modifier.fillMaxSize())
            }

            if (vm.showCart.value) {
                showCartPage(vm)
            }

            // unSelectClick swaps the ad page for the cart. The ad is only drawn when the kiosk
            // setting has ad images, and a null setting counts as having none.
            if (vm.showAdPage.value) {
                val setting = KioskThemeManager.setting
                val unSelectClick: () -> Unit = {
                    vm.showAdPage.value = false
                    vm.showCart.value = true
                }

                if (setting?.ad_page_images.isNullOrEmpty().not()) {
                    showAdPage(
                        clickOtherPart = { unSelectClick() }
                    )
                }
            }

            if (vm.showSignOut.value) {
                // Back press and outside taps are disabled, so only the two buttons close this
                // dialog. Confirm hides the dialog before calling signOut.
                CommonDialog(
                    visible = true,
                    message = stringResource(R.string.sign_out_confirm),
                    properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
                    onConfirm = {
                        signOutInProgress.value = true
                        vm.showSignOut.value = false
                        vm.signOut()
                    },
                    onCancel = { vm.showSignOut.value = false },
                    onDismissRequest = { vm.showSignOut.value = false }
                )
            }

            // Raised by the idle timer: counts down, then the kiosk starts over.
            if (vm.payButtonState.value) {
                TimeoutToastView(onClick = { vm.payButtonState.value = false })
            }

            if (vm.showAlert.value) {
                showAbNormalShopDialog {
                    vm.showAlert.value = false
                }
            }

            // Any non-blank buttonText (set while the order is being created) puts a full-size
            // loading view over the content; the text itself is not passed to the view.
            if (vm.loadingText.value.isNotBlank()) {
                CommonLoading(modifier = Modifier.fillMaxSize())
            }
        }
    }
}

/**
 * The category sheet starts collapsed with a peek height of 0, so it stays fully hidden until the
 * bottom bar's cart action expands it. collapse() and expand() are suspend calls, so every
 * transition is launched in the remembered scope.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun PlaceOrderCompletedContent() {
    val sheetState = rememberBottomSheetState(BottomSheetValue.Collapsed)

    val scaffoldState = rememberBottomSheetScaffoldState(bottomSheetState = sheetState)

    val scope = rememberCoroutineScope()

    val placeOrderVm = viewModel<PlaceOrderViewModel>()

    val keyboard = LocalSoftwareKeyboardController.current

    // showLanguageSettingDialog is handed as a MutableState to both showContent and LanguageSettingDialog, so
    // either one can change the flag the other reads.
    val showLanguageSettingDialog = remember { mutableStateOf(false) }

    // Enabled only while the sheet is expanded, so a back press then collapses the sheet instead
    // of reaching other handlers.
    BackHandler(scaffoldState.bottomSheetState.isExpanded) {
        scope.launch {
            scaffoldState.bottomSheetState.collapse()
        }
    }

    // 監聽返回事件
    LaunchedEffect(Unit) {
        // Keyed on Unit, this collector runs for the composable's whole lifetime. On each back
        // event it collapses an expanded sheet and always hides the software keyboard.
        BaseActivity.onBack.collect {
            if (scaffoldState.bottomSheetState.isExpanded) {
                scope.launch {
                    scaffoldState.bottomSheetState.collapse()
                }
            }

            keyboard?.hide()
        }
    }

    // The Scaffold's paddings go to the BottomSheetScaffold, which keeps the menu and sheet above
    // the 180dp bottom bar.
    Scaffold(modifier = Modifier.fillMaxSize(), bottomBar = {
        PlaceOrderBottomBar(clickCart = {
            scope.launch {
                scaffoldState.bottomSheetState.expand()
            }
        })
    }, backgroundColor = ThemeColors.colorH, content = { paddings ->
        val scrimAlpha by animateFloatAsState(
            targetValue = if (scaffoldState.bottomSheetState.isExpanded) 0.6f else 0f, label = "ScrimAlpha"
        )

        BottomSheetScaffold(
            sheetContent = { showCartSheet(scope, scaffoldState) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(paddings),
            scaffoldState = scaffoldState,
            sheetPeekHeight = 0.dp,
            sheetBackgroundColor = Color.Transparent,
            sheetContentColor = Color.Transparent,
            sheetElevation = 0.dp
        ) {
            // scrimAlpha animates toward 0.6 while the sheet is expanded and back to 0 when it
            // collapses; showContent receives the animated value to dim the menu.
            showContent(
                scaffoldState,
                scrimAlpha,
                keyboard,
                showLanguageSettingDialog,
                scope,
                placeOrderVm
            )
        }
    })


    // Composed outside the Scaffold, this dialog reads and writes the same showLanguageSettingDialog flag as
    // showContent.
    LanguageSettingDialog(showLanguageSettingDialog)
}

@Composable
private fun PlaceOrderBottomBar(
    clickCart: () -> Unit
) {
    val placeOrderVm = viewModel<PlaceOrderViewModel>()

    val confirmVm = viewModel<NewConfirmOrderViewModel>()

    val cartItems = placeOrderVm.cartItems

    // count sums quantities through totalCount, while hasItems only checks that the map has
    // entries. For example, two lines with quantities 2 and 3 give a badge of 5.
    val count = cartItems.values.toList().totalCount()

    val hasItems = cartItems.isEmpty().not()

    // ── Root container ────────────────────────────────────────────────────────

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(180.dp)
            .background(Color.Black)
            .clickable { }
            .padding(horizontal = 40.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The badge shows count over the cart icon. Tapping it calls clickCart, which in
        // PlaceOrderCompletedContent expands the category sheet.
        CommonNumberBadgeView(
            Modifier.clickable { clickCart() },
            count,
            48.dp,
            16.dp,
            (-19).dp,
            16.dp,
            (-19).dp
        ) {
            Image(rememberVectorPainter(IconScope.OrderShoppingCart), null)
        }

        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.Bottom
        ) {
            val totalLabel = stringResource(R.string.total)

            Text(
                text = totalLabel, modifier = Modifier.padding(bottom = 10.dp),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography.title.copy(color = Color.White),
            )

            // The price is summed over the same cart values as the badge, then formatted by
            // PriceFormatter.
            val formattedTotal = PriceFormatter.formatWithSymbol(cartItems.values.toList().totalPrice())

            Text(
                text = formattedTotal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography.price.copy(color = Color.White)
            )
        }

        val textPlaceOrder = stringResource(R.string.place_order_button_text)

        // The button is enabled for a non-empty cart; onClick still shows the empty-cart toast
        // should the cart be empty.
        CommonButton(
            text = textPlaceOrder,
            style = ButtonStyle.Primary,
            enabled = hasItems,
            onClick = {
                if (hasItems) {

                    // dialogVisible and loading are set before submitOrder runs, so the checkout
                    // page is composed right away in its loading state while the submission
                    // proceeds.
                    confirmVm.showDialog.value = true

                    confirmVm.loading.value = true

                    confirmVm.loadCarDishes(
                        carDishes = placeOrderVm.cartDishes.values.toList(),
                        tableId = "",
                        tableName = "",
                        orderType = placeOrderVm.orderType.value
                    )

                } else {
                    ToastUtils.showLong(R.string.shopping_cart_empty)
                }
            }
        )
    }
}

@Composable
internal fun PlaceOrderTopBar(
    clickBack: () -> Unit,
    clickCart: () -> Unit
) {
    // The top bar reads and writes the search text through the shared PlaceOrderViewModel.
    val vm = viewModel<PlaceOrderViewModel>()

    // hasFocus is updated by the field's onFocusChanged and switches the search border between the
    // primary colour and black.
    var hasFocus by remember { mutableStateOf(false) }


    Row(
        Modifier
            .fillMaxWidth()
            .height(120.dp)
            .background(Color.White)
            .padding(horizontal = 40.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            Modifier
                .weight(1f)
                .height(80.dp)
                .clip(AppShapes.medium)
                .background(Color.White)
                .border(2.dp, if (hasFocus) ThemeColors.colorState else Color.Black, AppShapes.medium)
                .padding(horizontal = 20.dp),
            Arrangement.spacedBy(20.dp),
            Alignment.CenterVertically
        ) {
            Image(painter = painterResource(R.drawable.ic_place_order_search), null, Modifier.size(40.dp))

            // Input longer than 50 characters is rejected outright, not truncated. Pasting 60
            // characters leaves the previous text unchanged.
            BasicTextField(
                value = vm.searchText.value,
                onValueChange = { if (it.length <= 50) vm.setSearchText(it) },
                modifier = Modifier
                    .weight(1f)
                    .onFocusChanged { hasFocus = it.isFocused },
                textStyle = AppTypography.body.copy(color = ThemeColors.colorC),
                cursorBrush = SolidColor(ThemeColors.colorState),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                    autoCorrect = true,
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions.Default,
                singleLine = true,
                decorationBox = { innerTextField ->
                    Box {
                        // The hint shows only for an empty string, while the clear icon below
                        // needs non-blank text. A query of only spaces therefore shows neither.
                        if (vm.searchText.value.isEmpty()) {
                            Row(
                                modifier = Modifier.fillMaxSize(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = stringResource(R.string.place_order_search_hint),
                                    maxLines = 1,
                                    style = AppTypography.body.copy(color = ThemeColors.colorD),
                                )
                            }
                        }

                        // The 50dp end padding keeps the typed text from running under the 40dp
                        // clear icon aligned at CenterEnd.
                        Row(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(end = 50.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            innerTextField()
                        }

                        if (vm.searchText.value.isNotBlank()) {
                            // Tapping the icon sets the search text to an empty string, which
                            // brings the hint back and hides the icon.
                            Image(
                                painterResource(R.drawable.ic_place_order_clear),
                                contentDescription = null,
                                modifier = Modifier
                                    .align(Alignment.CenterEnd)
                                    .size(40.dp)
                                    .clickable { vm.setSearchText("") }
                            )
                        }
                    }
                },
            )
        }

        Spacer(Modifier.width(24.dp))

        // The back and cart icons only forward taps to the callbacks the caller supplies.
        Image(
            rememberVectorPainter(IconScope.HomeIcon),
            null,
            Modifier
                .size(60.dp)
                .clickable { clickBack() })

        Spacer(Modifier.width(24.dp))

        Image(
            rememberVectorPainter(IconScope.OrderShoppingCart),
            null,
            Modifier
                .size(60.dp)
                .clickable { clickCart() })
    }
}
