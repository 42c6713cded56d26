/*
 * Declares a member-less marker annotation that is kept only in source code.
 */
package com.example.wechatqrcodeexample.yuv

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class YuvType
