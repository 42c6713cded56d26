package qrcode

import android.content.Context
import com.example.wechatqrcodenative.WeChatQRCode

/** Makes the QR code detector that the scan screen hands each camera frame to. */
object QrCodeDetectorFactory {
    fun init(context: Context): WeChatQRCode = WeChatQRCode()
}
