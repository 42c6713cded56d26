package com.therouter.app.flowtask

/**
 * 虚拟 Flow task
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.SOURCE)
annotation class VirtualFlowTask(val taskName: String)
