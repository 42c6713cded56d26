/*
 * Keeps at most one Presentation on a secondary display. addPresentation builds it on the second
 * display that DisplayManager lists and fetches the MediaRouter. updatePresentation then follows
 * the display of the selected live-video route, replacing the presentation when that display
 * changes. Neither method shows the presentation: show must be called after them. The view getters
 * return the inflated layout only once the presentation has been created.
 */
package com.fensaren.hardware.screen2

import android.app.Presentation
import android.content.Context
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.media.MediaRouter
import android.os.Build
import android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import androidx.annotation.RequiresApi

import com.blankj.utilcode.util.Utils
import com.fensaren.hardware.R

class HelpHandPresentation {
    private var presentation: Presentation? = null
    private var mediaRouter: MediaRouter? = null

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun addPresentation(paramContext: Context, layoutId: Int = R.layout.layout_second) {
        val displayManager = paramContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // With a single display this returns before mediaRouter is set, so updatePresentation
        // later finds no route and builds nothing.
        if (displayManager.displays.size < 2) {
            return
        }

        val context = paramContext.applicationContext

        presentation = DifferentDisplay(context, displayManager.displays[1], layoutId).also {
            it.window?.setFormat(PixelFormat.RGBA_8888)
            // Built on the application context, so below SDK 30 the window needs the overlay type to
            // be shown; from SDK 30 on the presentation's own window context gives it its type.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) it.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
            // Fixed 500 by 1080 pixel window. The presentation rebuilt in updatePresentation does
            // not get this size or gravity.
            it.window?.setLayout(500, 1080)
            it.window?.setGravity(Gravity.NO_GRAVITY)
        }
        mediaRouter = paramContext.getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun updatePresentation(layoutId: Int = R.layout.layout_second): View? {
        // Null when mediaRouter is unset, no live-video route is selected, or the route has no
        // presentation display.
        val presentationDisplay = mediaRouter?.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO)?.presentationDisplay
        // Also true when the route has no display, so a presentation built by addPresentation is
        // dismissed and dropped on the first update in that case.
        if (presentation != null && presentation?.display != presentationDisplay) {
            presentation?.dismiss()
            presentation = null
        }
        if (presentation == null && presentationDisplay != null) {
            presentation = DifferentDisplay(Utils.getApp(), presentationDisplay, layoutId)
                .apply { if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) this.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) }
                .apply { window?.setFormat(PixelFormat.RGBA_8888) }
                .apply { setOnDismissListener { } }
        }
        // Null for a zero layout id, or before show has caused onCreate to run.
        return if (presentation is DifferentDisplay) (presentation as DifferentDisplay).getContentView() else null
    }

    fun show() {
        try {
            presentation?.show()
        } catch (e: Exception) {
            // If show throws, the reference is dropped so a later updatePresentation can build a
            // new presentation.
            presentation = null
        }
    }


    fun dismiss() {
        // The reference is kept, so show can display the same presentation again.
        presentation?.dismiss()
    }

    @RequiresApi(JELLY_BEAN_MR1)
    fun getPresentationView() =
        if (presentation is DifferentDisplay) (presentation as DifferentDisplay).getContentView() else null
}
