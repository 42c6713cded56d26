package app.common

import android.content.Context
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils

abstract class StringResources {
    companion object {
        fun getString2(id: Int): String {
            return try {
                // The ActivityUtils.getTopActivity() context is preferred, and the application context is used when it is
                // null.
                val context: Context? = ActivityUtils.getTopActivity()
                StringUtils.format((context ?: Utils.getApp()).getString(id))
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure returns the numeric id as text, so callers never see an exception.
                id.toString()
            }
        }

        /** The string [id], with [args] filled into its format placeholders when there are any. */
        fun getString(id: Int, vararg args: Any?): String {
            val text = getString2(id)
            return if (args.isEmpty()) text else String.format(text, *args)
        }

        /**
         * params fills a single format argument.
         */
        fun getFormattedString(id: Int, params: String): String {
            return try {
                val context: Context? = ActivityUtils.getTopActivity()
                StringUtils.format((context ?: Utils.getApp()).getString(id, params))
            } catch (e: Exception) {
                e.printStackTrace()
                id.toString()
            }
        }
    }
}
