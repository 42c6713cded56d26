package app

import android.content.Context
import com.blankj.utilcode.util.Utils
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Context and threads of the printer ports: opens and closes run one at a time on workExecutor,
 * listener callbacks on callbackExecutor.
 */
object AppContext {
    private var context: Context? = null

    @JvmField
    val workExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    @JvmField
    val callbackExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    /** The context given to init, else the application. */
    @JvmStatic
    fun getContext(): Context = context ?: Utils.getApp()
}
