/*
 * Function from Context to PreviewView that ignores the Context and returns the PreviewView given
 * at construction, so every call yields that same instance.
 */
package app.checkout.tip

import android.content.Context

import androidx.camera.view.PreviewView

import kotlin.jvm.internal.Lambda

class PreviewViewFactory(
    private val view: PreviewView
) : Lambda<PreviewView>(1), Function1<Context, PreviewView> {
    public override fun invoke(context: Context): PreviewView = createPreview(context)

    fun createPreview(context: Context): PreviewView = view
}
