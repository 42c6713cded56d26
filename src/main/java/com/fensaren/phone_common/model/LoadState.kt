/*
 * Lists the stages of a load: idle, running, done, failed or empty.
 */
package com.fensaren.phone_common.model

enum class LoadState {
    NoLoading,
    Loading,
    Completed,
    Error,
    Empty,
}
