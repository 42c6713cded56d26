/*
 * Frame-time callback that steps a rotation through eight 45-degree positions, taking the first
 * time it sees as the shared start reference.
 */
package app.checkout.tip

import androidx.compose.runtime.MutableFloatState

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class RotationUpdater(
    private val startTime: Ref.LongRef,
    private val period: Long,
    private val rotation: MutableFloatState
) : Lambda<Unit>(1), Function1<Long, Unit> {
    override fun invoke(time: Long) {
        if (startTime.element == 0L) {
            startTime.element = time
        }

        // 计算旋转角度，8个位置，每45度一个位置
        val currentStep = ((time - startTime.element) / period) % 8
        rotation.floatValue = currentStep * 45f
    }
}
