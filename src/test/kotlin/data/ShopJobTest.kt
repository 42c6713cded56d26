/*
 * Reads the seeded shop's accounts and roles, its subscription prices and its experience-mode
 * state through ShopRepository and the trial helpers. Each test runs against a fresh signed-in
 * BackendServer. Requests to open an experience or trial shop must be refused, leaving shop 10001
 * as the only actual shop, and the template list offered depends on the language asked for.
 */
package data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.fensaren.data.shop.model.isOpenExperienceMode
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.shop.repository.experienceShopTemplateListWithErrorHandling
import com.fensaren.data.shop.repository.fetchExperienceModeInfo
import com.fensaren.data.shop.repository.getSubscriptionPriceInfoOrReport
import com.fensaren.data.shop.repository.modifyExperienceModeApiErrorHandler
import com.fensaren.data.shop.request.ExperienceModeApi
import com.fensaren.data.shop.request.ShopApi
import com.fensaren.data.trial.repository.operateTrialHandled
import com.fensaren.data.trial.repository.queryDishCountHandled
import com.fensaren.data.trial.repository.queryTrialShopInfoHandled
import com.fensaren.data.trial.repository.queryTrialTemplateListHandled
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The shop's accounts, subscription prices and experience (trial) shops through the app's shop repository. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShopJobTest {
    private val shops get() = ShopRepository(ApplicationProvider.getApplicationContext(), Backend.api(ShopApi::class.java),
        Backend.api(ExperienceModeApi::class.java))

    @Before
    fun setUp() = Backend.startWithToken()

    @After
    fun tearDown() = Backend.stop()

    @Test
    fun theShopsAccountsAndTheirRoles() = runBlocking {
        // This calls the repository's shopApi directly, so the raw response is checked without the
        // repository's error handling.
        val account = shops.shopApi.getShopAccountList("10001").data!!.items!!.single()
        assertEquals(Triple("kiosk", "Kiosk 1", listOf("supplier")), Triple(account.account, account.nickname, account.roles))
        assertEquals(listOf("supplier"), shops.shopApi.getShopRoleList(mapOf("shop_id" to "10001")).data!!.items!!.map { it.role_type })
    }

    @Test
    fun subscriptionPricesAreThoseOfTheUsersCountry() = runBlocking {
        val prices = shops.getSubscriptionPriceInfoOrReport().data!!
        // The order matters: MYR at 9900 comes first, then USD at 2900, each read as the fare's
        // current price.
        assertEquals(listOf("MYR" to 9900, "USD" to 2900), prices.product_price_list.map { it.fare.currency to it.fare.current_price })
    }

    @Test
    fun noExperienceOrTrialShopIsOpened() = runBlocking {
        // Both the experience-mode open call and the trial open call must come back with a
        // non-zero code, and the mode must still read as not open afterwards.
        assertNotEquals(0, shops.modifyExperienceModeApiErrorHandler("open", mapOf("shop_type" to "restaurant")).code)
        assertNotEquals(0, operateTrialHandled("open", mapOf("shop_type" to "restaurant")).code)
        assertFalse(shops.fetchExperienceModeInfo().data!!.isOpenExperienceMode())
        assertEquals(listOf("10001"), queryTrialShopInfoHandled().data!!.actual_shop_list!!.map { it.shop_id })
        // the templates on offer, in the language asked for, and the dishes a shop holds
        assertEquals(listOf("restaurant", "cafe"), shops.experienceShopTemplateListWithErrorHandling("en").data!!.items!!.map { it.shop_type })
        // With "zh" only the restaurant template is offered, whereas "en" offers restaurant and
        // cafe.
        assertEquals(listOf("restaurant"), queryTrialTemplateListHandled(mapOf("language" to "zh")).data!!.items!!.map { it.shop_type })
        // dishes_total counts the dishes the seeded shop holds, which is 7 here.
        assertEquals(7, queryDishCountHandled("10001").data!!.dishes_total)
    }
}
