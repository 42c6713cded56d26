/*
 * Holds the state for a dish picker: it loads categorized dishes for the current user's shop,
 * tracks which dish ids are selected, and hands the choice back to the calling activity.
 * loadDishes must run first, because it fills categoryDishesMap and allDishes, makes the first
 * category current and seeds the selection. The select and deselect methods all change
 * selectedSpuIds, a snapshot list that Compose observes, and isAllSelected compares its size with
 * allDishes. finishWithSelection returns a print-all flag, plus the selected ids only when not
 * everything is chosen.
 */
package com.fensaren.phone_printer.printer_receipt.kitchen_receipt.view_model

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.dish.model.CategorizedDishesModel
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.repository.DishesRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class ElreNorSelectProductViewModel @Inject constructor(
    private val dishesRepository: DishesRepository,
    private val userRepository: UserRepository
) : ViewModel() {

    val loadState: MutableState<LoadState> = mutableStateOf<LoadState>(LoadState.NoLoading)
    val categoryId: MutableState<String> = mutableStateOf("")
    /**
     * selectDishes skips ids already present, while selectDish and replaceSelectedSpus add ids
     * exactly as given.
     */
    val selectedSpuIds: SnapshotStateList<String> = mutableStateListOf<String>()
    val categoryDishesMap = mutableMapOf<String, CategorizedDishesModel>()
    /**
     * Unique dish ids across every category, rebuilt on each successful load; the local list
     * inside mergeUniqueDishes is a separate object.
     */
    val allDishes = mutableListOf<String>()
    fun clearSelection() {
        selectedSpuIds.clear()
    }

    fun deselectDishes(dishList: List<DishesModel>) {
        dishList.forEach {
            if (selectedSpuIds.contains(it.id)) {
                selectedSpuIds.remove(it.id)
            }
        }
    }

    fun deselectDish(dishId: String) {
        selectedSpuIds.remove(dishId)
    }

    /**
     * A null dishes_list counts as empty.
     */
    fun mergeUniqueDishes(categoryDishList: Collection<CategorizedDishesModel>): List<DishesModel> {
        val allDishes = mutableListOf<DishesModel>()
        categoryDishList.forEach {
            allDishes.addAll(it.dishes_list ?: listOf())
        }
        // add returns false for an id already seen, so filter keeps only the first occurrence:
        // categories [a, b] and [b, c] give [a, b, c].
        val seenIds = mutableSetOf<String>()
        // 返回结果列表
        return allDishes.filter { seenIds.add(it.id) }
    }

    /**
     * Null when the current category has no entry, as before any load.
     */
    fun getCurrentCategoryDishes() = categoryDishesMap[categoryId.value]?.dishes_list

    fun countSelectedDishes(dishList: List<DishesModel>): Int {
        var count = 0
        dishList.forEach {
            if (selectedSpuIds.contains(it.id)) {
                count++
            }
        }
        return count
    }

    /**
     * Compares counts only: 3 selected of 3 unique ids gives true, and before loading both are
     * empty, which also gives true.
     */
    fun isAllSelected() = selectedSpuIds.size == allDishes.size

    fun areAllSelected(dishList: List<DishesModel>): Boolean {
        // An empty category counts as fully selected.
        if (dishList.isEmpty()) return true
        dishList.forEach {
            if (!selectedSpuIds.contains(it.id)) {
                return false
            }
        }
        return true
    }

    fun finishWithSelection(activity: Activity) {
        val isAllProducts = isAllSelected()
        // When everything is selected, the spu_list extra is left out.
        activity.setResult(Activity.RESULT_OK, Intent().putExtra("is_print_all_product", isAllProducts).apply {
            if (!isAllProducts) {
                putExtra("spu_list", ArrayList(selectedSpuIds))
            }
        })
        activity.finish()
    }

    fun selectAll() {
        replaceSelectedSpus(allDishes)
    }

    fun setCategoryId(categoryId: String) {
        this.categoryId.value = categoryId
    }

    fun selectDishes(dishList: List<DishesModel>) {
        dishList.forEach {
            if (!selectedSpuIds.contains(it.id)) {
                selectedSpuIds.add(it.id)
            }
        }
    }

    fun selectDish(dishId: String) {
        selectedSpuIds.add(dishId)
    }

    fun replaceSelectedSpus(spuList: List<String>) {
        selectedSpuIds.clear()
        selectedSpuIds.addAll(spuList)
    }

    /**
     * shouldSelectAll wins over defaultSpuList; if it is false and the list is null, the current
     * selection is kept.
     */
    fun loadDishes(shouldSelectAll: Boolean, defaultSpuList: ArrayList<String>?) {
        loadState.value = LoadState.Loading
        viewModelScope.launch {
            val user = userRepository.getUser()
            val shopId = user?.user?.shopId ?: ""
            dishesRepository.fetchDishes(shopId)
                .onSuccess { dishList ->
                    categoryDishesMap.clear()
                    // Keyed by category_id, so a later category with the same id replaces an
                    // earlier one.
                    dishList.forEach {
                        categoryDishesMap[it.category_id] = it
                    }
                    allDishes.clear()
                    allDishes.addAll(mergeUniqueDishes(dishList).map { it.id })
                    // The first category becomes current, or an empty id when the list is empty.
                    categoryId.value = dishList.firstOrNull()?.category_id ?: ""
                    if (shouldSelectAll) {
                        selectAll()
                    } else if (defaultSpuList != null) {
                        replaceSelectedSpus(defaultSpuList)
                    }
                }
                // A failed fetch ends loading in Error, not with an empty list shown as loaded.
                .onFailure {
                    loadState.value = LoadState.Error
                    return@launch
                }
            // Reached only after a successful fetch.
            loadState.value = LoadState.Completed
        }
    }
}
