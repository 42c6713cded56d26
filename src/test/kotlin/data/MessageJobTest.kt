/*
 * Loads the message center's list through MessageListPagingSource, built on the repository's api,
 * and asserts page contents and keys. The first test refreshes and then appends. The second
 * empties BackendServer.store.messages before loading, changing that shared store directly.
 */
package data

import android.app.Application
import androidx.paging.PagingSource
import backend.BackendServer
import com.fensaren.data.manage.data_source.MessageListPagingSource
import com.fensaren.data.manage.repository.MessageCenterRepository
import com.fensaren.data.manage.request.MessageCenterApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The merchant's messages read page by page through the message center's paging source. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MessageJobTest {
    @Before
    fun setUp() = Backend.startWithToken()

    @After
    fun tearDown() = Backend.stop()

    @Test
    fun messagesLoadPageByPage() = runBlocking {
        val source = MessageListPagingSource(MessageCenterRepository(Backend.api(MessageCenterApi::class.java)).api)
        // A refresh with a null key and load size 1 returns the single message Welcome with next
        // key 2.
        val first = source.load(PagingSource.LoadParams.Refresh(null, 1, false)) as PagingSource.LoadResult.Page
        assertEquals(listOf("Welcome") to 2, first.data.map { it.title } to first.nextKey)
        // Appending at key 2 returns an empty page with a null next key, which ends paging.
        val last = source.load(PagingSource.LoadParams.Append(2, 1, false)) as PagingSource.LoadResult.Page
        assertEquals(emptyList<Any>() to null, last.data to last.nextKey)
    }

    @Test
    fun noMessagesMeansNoPageBeforeTheFirst() = runBlocking {
        BackendServer.store.messages.clear()
        val source = MessageListPagingSource(MessageCenterRepository(Backend.api(MessageCenterApi::class.java)).api)
        // With no messages, a refresh from a null key still returns a Page, and its prevKey is
        // null.
        assertNull((source.load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page).prevKey)
    }
}
