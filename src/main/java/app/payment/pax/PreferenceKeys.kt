package app.payment.pax

/**
 * Keys of the PAX settings kept in PreferenceStore.
 */
object PreferenceKeys {
    /** Development builds only: a sale with no card data keys in the test card. */
    const val IS_PAX_CARD_PAY_TEST_ON = "is_pax_card_pay_test_on"
}
