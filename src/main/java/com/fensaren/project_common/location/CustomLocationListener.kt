package com.fensaren.project_common.location

import android.location.LocationListener

/**
 *
 * 自定义的位置监听器。
 * 继承自系统提供的 LocationListener，但可以在这里添加额外的功能或配置。
 */
interface CustomLocationListener : LocationListener {
}
