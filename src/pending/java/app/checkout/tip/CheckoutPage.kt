package app.checkout.tip

import androidx.camera.view.PreviewView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import app.checkout.ui.PaymentTerminalErrorTips
import app.theme.AppTypography
import app.theme.ThemeColors
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.CommonDialogForMainEvent
import com.fensaren.phone_common.ui.view.CommonToastForMainEvent
import com.fensaren.phone_common.ui.view.ShowLoadingTips
import ui.clickeffect.clickableNoIndication

/// 支付中展示Loading圆圈旋转
@Composable
fun LoadingTipsView() {
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {

        TitleBarView()


        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 480.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            var rotationAngle by remember { mutableFloatStateOf(0f) }
            // Unit key starts this loop once; it stops only when the effect leaves composition.
            LaunchedEffect(Unit) {
                // 旋转周期（纳秒）
                val rotationSpeed = 200_000_000L
                var lastMillis = 0L
                while (true) {
                    withFrameNanos {
                        // The position inside one 200 ms period, e.g. 250_000_000 % 200_000_000 =
                        // 50_000_000.
                        val currentTime = it % rotationSpeed
                        // A remainder smaller than the previous frame's means a period boundary
                        // was crossed.
                        if (currentTime < lastMillis) {
                            // 当循环结束时，从零开始新的一轮旋转
                            lastMillis = currentTime
                            rotationAngle = 0f
                        } else {
                            // 否则，按帧时间计算旋转角度
                            lastMillis = currentTime
                            // Scales the whole frame time, not the remainder, so the angle keeps
                            // growing, but rotationZ draws it modulo 360: 250_000_000 ns gives
                            // 1.25 × 360 = 450°, drawn like 90°.
                            rotationAngle = (it / rotationSpeed.toFloat()) * 360f
                        }
                    }
                }
            }
            Image(painter = painterResource(id = R.drawable.ic_pay_loading),
                contentDescription = null,
                modifier = Modifier
                    .size(345.dp)
                    .graphicsLayer {
                        // Reading the state inside the layer block lets each frame update only the
                        // layer, without recomposing the Image.
                        rotationZ = rotationAngle
                    }.clickableNoIndication {  }
            )
            Spacer(modifier = Modifier.height(40.dp))
            Text(stringResource(R.string.kiosk_check_pay_result),
                style = AppTypography.body.copy(color = ThemeColors.colorC), textAlign = TextAlign.Center)

        }
    }
}

/// 结账页面，根据支付状态展示对应视图
@Composable
fun NewCheckoutPage(
    previewView: PreviewView,
) {
    val model = viewModel<CheckoutViewModel>()
    Scaffold { _ ->
        if (model.payStatusState.value != "pay_success") {
            // The camera preview is kept in the tree until payment succeeds, at 0.1 dp so it is
            // barely visible; the white Box composed after it draws on top.
            AndroidView(
                factory = {
                    previewView
                },
                modifier = Modifier
                    .size(0.1.dp) // 设置容器的大小，可以调整以适应实际需求
            )
        }

        Box(modifier = Modifier
            .fillMaxSize()
            .background(Color.White)) {
            // Any unlisted status, including an empty one, falls through to PayHeader.
            when (model.payStatusState.value) {
                "pay_fail" -> {
                    PayDivider()
                }
                "pay_success" -> {
                    PayFooter()
                }
                "pay_at_cashier_success" -> {
                    PayFooter()
                }
                "check_pay_result_loading" -> {
                    PayPlaceholder()
                }
                else -> {
                    PayHeader()
                }
            }
        }
    }

    // These overlays are checked independently, so several can show at once.
    if (model.isLoading2.value) {
        ShowLoadingTips(message = stringResource(id = R.string.ecr_verifying))
    }

    //  正在准备支付loading
    if (model.isLoading.value) {
        ShowLoadingTips("Prepare pay...")
    }

    // Every state other than Completed keeps this overlay up.
    if (model.cashierStatus.value != LoadState.Completed){
        ShowLoadingTips("loading...")
    }

    if (model.parentOrderState.value.isNotBlank()) {
        PaymentTerminalErrorTips(
            errorInfo = model.parentOrderState.value, {
                // Clearing to an empty string hides the tips through the isNotBlank check.
                model.parentOrderState.value = ""
            }
        )
    }

    if (model.statusText.value.isNotBlank()) {
        ShowLoadingTips(model.statusText.value)
    }

    CommonDialogForMainEvent()
    CommonToastForMainEvent()
}
