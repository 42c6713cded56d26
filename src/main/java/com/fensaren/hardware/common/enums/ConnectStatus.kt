/*
 * Connection states: connected, closed, failed, or the default state.
 */
package com.fensaren.hardware.common.enums

enum class ConnectStatus {
    /**
     * 连接成功
     */
    CONNECTED,

    /**
     * 连接关闭
     */
    CLOSED,

    /**
     * 连接失败
     */
    FAILED,

    /**
     * 默认连接状态
     */
    DEFAULT
}
