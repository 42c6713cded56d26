package com.fensaren.phone_login.activity

import com.fensaren.phone_common.ui.base.BaseActivity

/**
 * Base of the login screen: the app's activity base (idle timers, fullscreen, route extras).
 */
abstract class BasicMobActivity : BaseActivity()
