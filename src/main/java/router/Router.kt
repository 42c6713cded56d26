package router

import androidx.fragment.app.Fragment
import com.therouter.TheRouter
import com.therouter.router.Navigator

/**
 * The app's one door to TheRouter: route paths are resolved by the maps under `a/`.
 */
object Router {

    fun build(path: String): Navigator = TheRouter.build(path)

    fun card(path: String): Navigator = TheRouter.build(path)

    /** Opens [path] with each extra as a string; returns the navigator that was sent. */
    @JvmOverloads
    fun navigate(path: String, extras: Map<String, String> = emptyMap()): Navigator {
        val navigator = TheRouter.build(path)
        extras.forEach { (key, value) -> navigator.withString(key, value) }
        navigator.navigation()
        return navigator
    }

    /** The fragment registered at [path], or null when the path names no fragment. */
    fun getFragment(path: String): Fragment? = TheRouter.build(path).createFragment()
}
