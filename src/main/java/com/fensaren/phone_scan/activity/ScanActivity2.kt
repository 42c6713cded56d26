/*
 * Runs a back-camera preview with frame analysis and hands decoded QR text to subclasses through
 * onQrCodeScanned. onCreate builds the preview view, a single-thread executor and the detector,
 * then either starts the camera or asks for camera permission with request code 10, and
 * onRequestPermissionsResult picks up from there. startCamera waits for the camera provider on the
 * main executor and binds preview plus analysis to this activity's lifecycle. When the analyzer's
 * callback gets a non-empty result list, the last entry is logged, the camera is unbound and the
 * text is delivered on the UI thread.
 */
package com.fensaren.phone_scan.activity

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.BarUtils
import com.example.wechatqrcodenative.WeChatQRCode
import com.google.common.util.concurrent.ListenableFuture
import com.fensaren.phone_common.ui.base.BaseActivity
import kotlinx.coroutines.launch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import app.log.AppLogger
import unnamed.QRCodeAnalyzer
import qrcode.QrCodeDetectorFactory

open class ScanActivity2: BaseActivity() {

    companion object {
        /**
         * Camera is the only permission checked and requested, and hasCameraPermission needs every
         * entry here to be granted.
         */
        private val requiredPermissions = arrayOf(Manifest.permission.CAMERA)

        init {
            // Runs once when the class is initialized, so the native library is loaded before
            // onCreate creates any detector.
            System.loadLibrary("wechatqrcodenative")
        }
    }
    /**
     * Created in onCreate and handed to the analyzer at bind time, so it must exist before
     * startCamera runs.
     */
    private lateinit var weChatQRCode: WeChatQRCode

    lateinit var previewView: PreviewView
    private lateinit var cameraExecutor: ExecutorService
    private lateinit var qrCodeAnalyzer: ImageAnalysis.Analyzer
    /**
     * Stays null until the provider future completes, so unbindCamera and the result callback do
     * nothing before then.
     */
    var cameraProvider: ProcessCameraProvider? = null
        private set

    private val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

    /**
     * Runs as the future's listener on the main executor, so get() returns an already completed
     * provider without blocking.
     */
    private fun bindCameraUseCases(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>){
        cameraProvider = cameraProviderFuture.get()
        val preview = Preview.Builder().build().also {
            it.setSurfaceProvider(previewView.surfaceProvider)
        }
        // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy, so stale images do
        // not queue up.
        val imageAnalyzer = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()

        qrCodeAnalyzer = QRCodeAnalyzer(applicationContext, weChatQRCode, QrResultCallback(this))
        imageAnalyzer.setAnalyzer(cameraExecutor, qrCodeAnalyzer)

        try {
            // Clearing earlier bindings first keeps a repeated startCamera from stacking use cases
            // on old ones.
            cameraProvider?.unbindAll()
            cameraProvider?.bindToLifecycle(
                this,
                cameraSelector,
                preview,
                imageAnalyzer
            )
        } catch (e: Exception) {
            // Binding failures are only logged; the activity stays open with no preview or
            // scanning.
            Log.e("CameraXBasic", "Use case binding failed", e)
        }
    }

    fun unbindCamera(){
        cameraProvider?.unbindAll()
    }



    override fun configureWindow() {
        // A fully transparent status bar with light mode off gives light status icons over the
        // camera view.
        BarUtils.setStatusBarColor(this, Color.parseColor("#00000000"))
        BarUtils.setStatusBarLightMode(this ,false)
    }


    //检查是否已获得所有所需权限
    private fun hasCameraPermission() = requiredPermissions.all {
         ContextCompat.checkSelfPermission(baseContext, it) == PackageManager.PERMISSION_GRANTED
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        previewView = PreviewView(this)
        // One background thread runs every analyze call in order; it is shut down in onDestroy.
        cameraExecutor = Executors.newSingleThreadExecutor()

        weChatQRCode = QrCodeDetectorFactory.init(this)

        lifecycleScope.launch {
            //未获得相机权限时请求权限
            if (!hasCameraPermission()){
                // Request code 10 must match the check in onRequestPermissionsResult, or the
                // camera never starts after the grant.
                ActivityCompat.requestPermissions(
                   this@ScanActivity2, requiredPermissions,10
                )
            }
            else{
                startCamera()
            }

        }

    }



    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The camera is started here after a permission result with code 10, or in onCreate
        // when the permission is already held.
        if (requestCode == 10){
            if(hasCameraPermission()){
                startCamera()
            }
            else{
                // A denial ends the activity, since scanning cannot work without the camera.
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    /**
     * Empty hook called on the main thread with the decoded text; subclasses override it to act on
     * a scan.
     */
    open fun onQrCodeScanned(code: String) {

    }

    /**
     * Serves as the four-argument function the analyzer calls with frame size, results and their
     * rects; width, height and rects are passed along but never read.
     */
    class QrResultCallback(
        private val activity: ScanActivity2
    ):(Int,Int,List<*>,List<*>)->Unit{

        override fun invoke(width: Int, height: Int, results: List<*>, rects: List<*>) {
            onResults(width,height,results,rects)
        }

        private fun reportResults(results: List<*>, activity: ScanActivity2) {
            // Only the last result is used: with results ["a", "b"], "b" is logged and delivered.
            AppLogger.log("scan-result ===== %s", results.last().toString())
            // Unbinding before delivery stops further analysis once a code has been read.
            activity.cameraProvider?.unbindAll()
            activity.onQrCodeScanned(results.last().toString())
        }

        fun onResults(width: Int, height: Int, results: List<*>, rects: List<*>) {
            // Empty result lists are ignored, so frames without a code cause no UI work.
            if (results.isNotEmpty()) {
                Log.d("CameraXBasic", "QRCode: $results")
                // Results arrive on the executor thread, but unbindAll and the hook must run on
                // the main thread.
                activity.runOnUiThread { reportResults(results, activity) }
            }
        }
    }

    private fun startCamera() {
        // getInstance returns a future, and binding happens later in its listener on the main
        // executor.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

            cameraProviderFuture.addListener(
                 { bindCameraUseCases(cameraProviderFuture) },
                 ContextCompat.getMainExecutor(this)
            )


    }

}
