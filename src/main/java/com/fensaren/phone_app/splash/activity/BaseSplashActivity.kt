package com.fensaren.phone_app.splash.activity

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import com.fensaren.phone_app.R
import com.fensaren.phone_common.ui.base.BaseActivity

/**
 * Shows the app logo while the splash screen waits. A fullscreen splash fills the screen with the
 * image; otherwise the logo sits in the middle.
 */
abstract class BaseSplashActivity : BaseActivity() {

    open val isFullscreenSplash: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ImageView(this).apply {
            setBackgroundColor(Color.WHITE)
            setImageResource(R.drawable.ic_login_logo)
            scaleType = if (isFullscreenSplash) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.CENTER_INSIDE
        })
    }
}
