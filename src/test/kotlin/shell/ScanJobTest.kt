package shell

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import com.fensaren.phone_scan.activity.ScanActivity2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 45: the scan screen asks for the camera, hands the code its analyzer decodes to the screen
 * on the main thread, and closes when the camera is refused.
 */
@RunWith(RobolectricTestRunner::class)
// The screen's own classes are instrumented, so its native library load is skipped here.
@Config(application = Application::class, instrumentedPackages = ["com.fensaren.phone_app", "com.fensaren.phone_scan"])
class ScanJobTest {
    class PayCodeScan : ScanActivity2() {
        val codes = mutableListOf<String>()
        override fun onQrCodeScanned(code: String) {
            codes += code
        }
    }

    @Test
    fun decodedCodeReachesTheScreenAndRefusedCameraCloses() {
        val activity = Robolectric.buildActivity(PayCodeScan::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        assertEquals(10, asked.requestCode)

        // The analyzer runs on the camera thread; the last code of a frame is the one handed on.
        val analyzer = Thread { ScanActivity2.QrResultCallback(activity).invoke(480, 640, listOf("other", "PAY-7f3a"), emptyList<Any>()) }
        analyzer.start()
        analyzer.join()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("PAY-7f3a"), activity.codes)

        activity.onRequestPermissionsResult(10, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(activity.isFinishing)
    }
}
