/*
 * Qualifier annotation for telling injected printer bindings apart, kept in binary output.
 */
package com.fensaren.hardware_sdk_chuang_li.sdk_middleware_impl.printer.module.type

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class PrinterTypeChuangLi
