package ui.clickeffect

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import coil.compose.rememberAsyncImagePainter

/** Loads the image at [url] (Coil); draws nothing while it loads, on failure or when url is null. */
@Composable
fun rememberUrlPainter(url: String?): Painter = rememberAsyncImagePainter(model = url)

object ImageUrlUtils {
    /**
     * True for text that can be shown or loaded: not null and not blank. Callers pass image
     * addresses and also spec names, so no address pattern is required.
     */
    fun isValidUrl(s: String?): Boolean = !s.isNullOrBlank()
}
