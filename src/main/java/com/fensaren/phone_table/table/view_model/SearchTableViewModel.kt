/*
 * Holds the state of a table search screen and queries tables from it. queryTables reads the
 * user's shop id, the search text and the filter bar's group and status. tableMap is lazy, so
 * these values are read only when tableMap is first accessed, and later changes do not recompute
 * it. The selected and target id, name and group fields are plain strings kept for callers.
 */
package com.fensaren.phone_table.table.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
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
class SearchTableViewModel @Inject constructor(
    val tableRepository: TableRepository, val userRepository: UserRepository
) : ViewModel() {
    var user: User? = null
    var loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    val searchText = mutableStateOf<String>("")
    var filterBarState = TablePageFilterBarStateModel()

    val tableMap: Map<String, Any> by lazy {
        queryTables()
    }
    val resultFlow = MutableStateFlow<Map<String, Any>?>(null)

    var selectedTableId = ""
    var selectedTableName = ""
    var selectedGroupId = ""
    var isDialogVisible = mutableStateOf(false)
    var targetTableId = ""
    var targetTableName = ""
    var targetGroupId = ""

    // Tables of the user's shop matching the search text and the filter bar
    fun queryTables(): Map<String, Any> {
        // A null user sends an empty shop id.
        return tableRepository.fetchTables(
            user?.shopId ?: "",
            searchText.value,
            filterBarState.groupId,
            filterBarState.status
        )
    }
}
