package storage

import com.blankj.utilcode.util.SPUtils

/** Values the app keeps on the device by key; a key never set reads as "". */
object ConfigStore {
    fun getString(key: String): String = SPUtils.getInstance().getString(key, "")
}
