package app.icons

/**
 * Receiver of the app's drawn icons (`IconScope.HomeIcon`, `IconScope.getOrderTakeOut()`, ...).
 * Each icon is built on its first read with the theme colour of that moment and then cached.
 */
object IconScope
