/*
 * Empty interface; any class can implement it without adding members.
 */
package com.fensaren.hardware_sdk_middleware.card_reader

interface MobSwipeCardReaderCallback {
}
