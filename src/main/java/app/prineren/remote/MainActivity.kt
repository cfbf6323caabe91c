/*
 * Hosts the Compose UI and forwards lifecycle events and incoming intents to an OpenUUViewModel.
 * onCreate sets the system bar styles, ensures the alert notification channel exists, hands the
 * launch intent to the view model, and only then sets the content. onNewIntent stores the new
 * intent before forwarding it, so later getIntent calls return it.
 */
package app.prineren.remote

import app.remote.ui.ScreenLambda
import U.a_2
import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.viewModels
import c.D_2
import c.E_2
import c.k_2
import c.m_2
import g.c_2
import ren.onekb.openuu.OpenUUViewModel

class MainActivity : k_2() {
    var isReady = false
    val viewModel: OpenUUViewModel by viewModels()
    /**
     * This is registered at construction because result launchers must be registered before the
     * activity is started.
     */
    val permissionLauncher = registerForActivityResult(c_2(3)) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Edge-to-edge system bar styles: status bar, then navigation bar
        m_2.a(
            this,
            E_2(0, 0, 0, D_2.f),
            E_2(m_2.a, m_2.b, 0, D_2.f)
        )

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as? NotificationManager
        // The lookup returns null only when the channel is missing, so creation runs just once.
        if (notificationManager != null && notificationManager.getNotificationChannel("prineren_watch_alerts") == null) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "prineren_watch_alerts",
                    "盯屏与 AI 提醒",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "应用异常或关键动态提醒，点击查看对应记录"
                    enableVibration(true)
                }
            )
        }

        // From Android 13 the alerts of this channel are posted only with the notification
        // permission, so the app asks for it here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        viewModel.handleIncomingIntent(intent)

        // Compose content root of the activity
        d.f_2.a(this, a_2(120728120, ScreenLambda(6, this), true))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        viewModel.handleIncomingIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        viewModel.onAppResumed()
    }

    override fun onStart() {
        super.onStart()
        viewModel.onAppStarted()
    }

    override fun onStop() {
        // The view model hears about the stop before super.onStop, while onStart notifies it after
        // super.
        viewModel.onAppStopped()
        super.onStop()
    }
}
