/*
 * Holds the state of the table page and queries its tables. The query takes the shop id from
 * currentUser, plus the search text and the filter bar's group and status, and passes true as a
 * fifth argument. tableMap is private and lazy, so it is computed from those values only on its
 * first access. Several fields are Compose state objects, so reads inside composition recompose
 * when they change.
 */
package com.fensaren.phone_table.table.view_model

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import com.fensaren.data.manage.repository.CallServiceRepository
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_table.table.model.TablePageFilterBarStateModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import tablequery.fetchTables

@HiltViewModel
class TableViewModel @Inject constructor(
    val tableRepository: TableRepository,
    val userRepository: UserRepository,
    val callServiceRepository: CallServiceRepository
) : ViewModel() {
    var loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    val searchText = mutableStateOf<String>("")
    var filterBarState = TablePageFilterBarStateModel()

    private val tableMap: Map<String, Any> by lazy {
        queryTables()
    }
    val resultFlow = MutableStateFlow<Map<String, Any>?>(null)

    val currentUser = mutableStateOf<User?>(null)

    private fun queryTables(): Map<String, Any> {
        // When currentUser holds null, an empty shop id is sent.
        return tableRepository.fetchTables(
            getCurrentUser()?.shopId ?: "",
            searchText.value,
            filterBarState.groupId,
            filterBarState.status,
            true
        )
    }

    fun getCurrentUser(): User? {
        return currentUser.value
    }

    val loadingFlag = mutableStateOf(false)
    private var pendingKeyword = ""

    private val refreshingFlag = mutableStateOf(false)

    /**
     * A snapshot map from string keys to snapshot lists, so Compose readers see writes to either
     * one.
     */
    private val tableCache = mutableStateMapOf<String, SnapshotStateList<Any?>>()
}
