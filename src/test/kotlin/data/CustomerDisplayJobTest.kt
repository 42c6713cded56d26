/*
 * Checks that HelpHandPresentation, once attached to the application context and shown, appears as
 * a DifferentDisplay dialog on a display other than display 0. ShadowDisplayManager adds the
 * second display first, so the presentation has a non-default display to go to.
 */
package data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.fensaren.hardware.screen2.DifferentDisplay
import com.fensaren.hardware.screen2.HelpHandPresentation
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplayManager

/** The customer display: the help-hand presentation shown on the kiosk's second screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CustomerDisplayJobTest {
    @Test
    fun thePresentationShowsOnTheSecondDisplay() {
        // The qualifier string sets the added display's size to 540dp wide by 960dp high.
        ShadowDisplayManager.addDisplay("w540dp-h960dp")
        val presentation = HelpHandPresentation()
        presentation.addPresentation(ApplicationProvider.getApplicationContext())
        presentation.show()
        // getLatestDialog returns the dialog shown most recently, which the cast expects to be the
        // presentation's DifferentDisplay.
        val shown = ShadowDialog.getLatestDialog() as DifferentDisplay
        assertTrue(shown.isShowing)
        assertTrue(shown.display.displayId != 0)
        assertNotNull(presentation.getPresentationView())
    }
}
