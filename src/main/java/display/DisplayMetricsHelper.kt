package display

import android.util.DisplayMetrics

/**
 * Holds the screen metrics: the system's at start, then those of the screen last shown.
 */
object DisplayMetricsHelper {

    var systemMetrics: DisplayMetrics? = null
        private set

    var currentMetrics: DisplayMetrics? = null
        private set

    fun init(metrics: DisplayMetrics) {
        systemMetrics = metrics
        currentMetrics = metrics
    }

    fun update(metrics: DisplayMetrics) {
        currentMetrics = metrics
    }

    fun setDisplayMetrics(metrics: DisplayMetrics) = update(metrics)
}
