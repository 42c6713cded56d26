/*
 * Lists the two states an app can be in: foreground or background.
 */
package com.fensaren.project_common

enum class AppState {
    Foreground,
    Background
}
