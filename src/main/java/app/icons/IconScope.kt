package app.icons

/**
 * Receiver of the app's drawn icons (`IconScope.HomeIcon`, `IconScope.getOrderTakeOut()`, ...).
 * Each icon is built on its first read with the theme colour of that moment and then cached.
 */
object IconScope {

    /** Drops every cached icon, so the next read builds it again with the current theme colour. */
    fun clearCaches() {
        _IcChangeLanguage = null
        _IcChangeLanguageHome = null
        _IcComboSelect = null
        _IcComboUnselect = null
        _IcConfirmOrderRemark = null
        cachedDimmedMenuAddIcon = null
        cachedDimmedMenuSubIcon = null
        cachedHomeIcon = null
        cachedLanguageDropArrowUpIcon = null
        cachedMenuAddIcon = null
        cachedMenuSubIcon = null
        cachedIcOrderDineIn = null
        cachedOrderTakeOutIcon = null
        payAtCashierVector = null
        cachedImage = null
        cachedPayTakeReceiptIcon = null
        cachedPayTypeCardIcon = null
        _fullScreen = null
        _priceSelected = null
        cachedOrderShoppingCartIcon = null
    }
}
