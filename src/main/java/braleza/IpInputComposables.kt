/*
 * Holds four stored composable lambdas, each of which renders nothing when invoked.
 */
package braleza

import androidx.compose.runtime.Composable

object IpInputComposables {
    val `lambda-1`: @Composable () -> Unit = {}

    val `lambda-2`: @Composable () -> Unit = {}

    val `lambda-3`: @Composable () -> Unit = {}

    val `lambda-4`: @Composable () -> Unit = {}
}
