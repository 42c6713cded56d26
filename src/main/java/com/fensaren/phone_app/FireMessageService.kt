/*
 * Hilt-injected Firebase messaging service that shows each incoming push as a system notification
 * and passes refreshed tokens to messageCenterRepository for the stored user. Token uploads run on
 * a scope built from the service's own Job and the main dispatcher, and onDestroy cancels it so
 * that pending uploads stop with the service. A tap on a notification opens SplashActivity,
 * carrying the message's url data field as the intent data when it is present.
 */
package com.fensaren.phone_app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.net.toUri
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fensaren.data.manage.repository.MessageCenterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_app.splash.activity.SplashActivity
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import javax.inject.Inject
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.log.AppLogger

@AndroidEntryPoint
class FireMessageService : Hilt_FireMessageService() {
    @Inject
    lateinit var messageCenterRepository: MessageCenterRepository

    @Inject
    lateinit var userRepository: UserRepository

    private val job: CompletableJob = Job()
    /**
     * Because the scope contains the service's Job, cancelling the scope in onDestroy cancels
     * every upload launched from it.
     */
    private val scope = CoroutineScope(Dispatchers.Main.plus(job))

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        uploadToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        showNotification(remoteMessage)
    }

    private fun showNotification(remoteMessage: RemoteMessage) {
        AppLogger.log("notification ==== %s", remoteMessage.data)
        val intent = Intent(this, SplashActivity::class.java)
        // A missing or blank url leaves the intent without data, so the splash screen opens with
        // no link.
        var url = remoteMessage.data["url"]
        if (!url.isNullOrBlank()) {
            intent.data = url.toUri()
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets the tap intent fire only once. From Android 12 a mutability flag must
        // be given, so FLAG_MUTABLE is added there.
        val msgCenterIntent: PendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_ONE_SHOT
                    or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_ONE_SHOT
        )

        val notification = remoteMessage.notification

        // Messages with no notification part, or with no channel id, go to the channel with the id
        // system.
        val channelId = notification?.channelId ?: "system"
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(notification?.title)
            .setContentText(notification?.body)
            .setAutoCancel(true)
            .setSound(uri)
            .setContentIntent(msgCenterIntent)

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created for each message; creating an existing id again keeps that
        // channel's settings instead of resetting them.
        val channel = NotificationChannel(
            channelId,
            "system", NotificationManager.IMPORTANCE_DEFAULT
        )
        notificationManager.createNotificationChannel(channel)
        // The fixed id 0 means each new notification replaces the one still shown.
        notificationManager.notify(0, builder.build())
    }

    private fun uploadToken(token: String) {
        AppLogger.log("message-token-new")
        scope.launch {
            // The upload is skipped when no user is stored or when the stored entry has no user
            // record.
            userRepository.getUser()?.run {
                user?.run {
                    messageCenterRepository.setToken(token, userId ?: "")
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }
}
