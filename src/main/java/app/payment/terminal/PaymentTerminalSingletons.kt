/*
 * Holds four composable lambdas, each built once by composableLambdaInstance under its own integer
 * key and passed false as its second argument. Each call either skips its group or opens and at
 * once closes a trace event, drawing nothing in between. Callers therefore get the same lambda
 * instance on every composition instead of a fresh one.
 */
package app.payment.terminal

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Empty composable slots of the add-payment-terminal page; each only skips or traces.
object PaymentTerminalSingletons {
  /**
   * The key given to composableLambdaInstance is reused as the trace event id, so trace output can
   * be matched back to this lambda.
   */
  val lambda1: Function2<Composer, Int, Any?> =
    composableLambdaInstance(104151219, false) { composer: Composer, changed: Int ->
      if ((changed and 0xb) == 2 && composer.skipping) {
        composer.skipToGroupEnd()
      } else {
        if (isTraceInProgress()) {
          traceEventStart(
            104151219, changed, -1,
            "com.fensaren.phone_app.payment.ui.ComposableSingletons\$AddPaymentTerminalPageKt.lambda-1.<anonymous> (AddPaymentTerminalPage.kt:441)",
          )
        }
        // Checked again before ending, so an end is sent only while tracing is active; nothing
        // runs between start and end.
        if (isTraceInProgress()) {
          traceEventEnd()
        }
      }
    }

  /**
   * Same skip-or-trace body as lambda1; only its key and trace label differ.
   */
  val lambda2: Function2<Composer, Int, Any?> =
    composableLambdaInstance(1388581674, false) { composer: Composer, changed: Int ->
      if ((changed and 0xb) == 2 && composer.skipping) {
        composer.skipToGroupEnd()
      } else {
        if (isTraceInProgress()) {
          traceEventStart(
            1388581674, changed, -1,
            "com.fensaren.phone_app.payment.ui.ComposableSingletons\$AddPaymentTerminalPageKt.lambda-2.<anonymous> (AddPaymentTerminalPage.kt:482)",
          )
        }
        if (isTraceInProgress()) {
          traceEventEnd()
        }
      }
    }

  /**
   * Same pattern again, under its own key and label.
   */
  val lambda3: Function2<Composer, Int, Any?> =
    composableLambdaInstance(-1415816917, false) { composer: Composer, changed: Int ->
      if ((changed and 0xb) == 2 && composer.skipping) {
        composer.skipToGroupEnd()
      } else {
        if (isTraceInProgress()) {
          traceEventStart(
            -1415816917, changed, -1,
            "com.fensaren.phone_app.payment.ui.ComposableSingletons\$AddPaymentTerminalPageKt.lambda-3.<anonymous> (AddPaymentTerminalPage.kt:523)",
          )
        }
        if (isTraceInProgress()) {
          traceEventEnd()
        }
      }
    }

  /**
   * Last of the four, identical in shape apart from its key and label.
   */
  val lambda4: Function2<Composer, Int, Any?> =
    composableLambdaInstance(74751788, false) { composer: Composer, changed: Int ->
      if ((changed and 0xb) == 2 && composer.skipping) {
        composer.skipToGroupEnd()
      } else {
        if (isTraceInProgress()) {
          traceEventStart(
            74751788, changed, -1,
            "com.fensaren.phone_app.payment.ui.ComposableSingletons\$AddPaymentTerminalPageKt.lambda-4.<anonymous> (AddPaymentTerminalPage.kt:574)",
          )
        }
        if (isTraceInProgress()) {
          traceEventEnd()
        }
      }
    }
}
