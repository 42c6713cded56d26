/*
 * Splits categorized menu data into three views: every dish that is not delisted, dishes in stock,
 * and dishes sold out today. Each view is a category list in input order plus a map from category
 * id to that category's matching dishes. A category appears in a view only if at least one of its
 * dishes matches. After sorting, the method writes group and value indexes onto the option and
 * need values of every dish in the all view. The filtered lists hold the same dish objects, so
 * those indexes also show in the other two views.
 */
package com.fensaren.phone_order.place_order.view_model

import com.fensaren.data.dish.model.CategorizedDishesModel
import com.fensaren.data.dish.model.DishesCategory
import com.fensaren.data.dish.model.DishesModel

/**
 * 菜品分类管理器
 */
class DishesClassifier {
    /**
     * 分类结果
     */
    data class ClassificationResult(
        val allCategories: List<DishesCategory>,
        val allDishes: Map<String, List<DishesModel>>,
        val inStockCategories: List<DishesCategory>,
        val inStockDishes: Map<String, List<DishesModel>>,
        val outOfStockCategories: List<DishesCategory>,
        val outOfStockDishes: Map<String, List<DishesModel>>,
    )

    /**
     * 执行分类逻辑
     */
    fun classifyDishes(allDishesData: List<CategorizedDishesModel>): ClassificationResult {
        val allCategories = mutableListOf<DishesCategory>()
        val allDishes = mutableMapOf<String, List<DishesModel>>()
        val inStockCategories = mutableListOf<DishesCategory>()
        val inStockDishes = mutableMapOf<String, List<DishesModel>>()
        val outOfStockCategories = mutableListOf<DishesCategory>()
        val outOfStockDishes = mutableMapOf<String, List<DishesModel>>()

        // 遍历分类数据
        for (categoryData in allDishesData) {
            val dishes = categoryData.dishes_list
            // A category with a null or empty dish list is skipped, so it appears in no view.
            if (dishes.isNullOrEmpty()) continue

            // One instance is shared by all three category lists.
            val categoryInfo = DishesCategory(
                id = categoryData.category_id,
                name = categoryData.name,
                img = categoryData.img
            )

            // 1. 所有菜品：非禁售的
            val allDishesFiltered = dishes.filter { it.stock_status != "delisted" }
            if (allDishesFiltered.isNotEmpty()) {
                allCategories.add(categoryInfo)
                // If two input entries share a category_id, the list gets the category twice while
                // the later dishes replace the earlier ones in the map.
                allDishes[categoryData.category_id] = allDishesFiltered
            }

            // 2. 今日有货：在售的
            val inStockFiltered = dishes.filter { it.stock_status == "in_stock" }
            // A category is kept when at least one in-stock dish qualifies. A product_type 0 dish
            // qualifies only if one of its SKUs is in stock; any other type always qualifies. Once
            // kept, the map holds every in-stock dish. Example: A (type 0, no in-stock SKU) and B
            // (type 1) keep the category with both A and B; A alone drops it.
            if (inStockFiltered.isNotEmpty() && inStockFiltered.any { dish ->
                    if (dish.product_type == 0) {
                        // 多规格：有一个在售的就算有货
                        dish.sku_list?.any { it.stock_status == "in_stock" } == true
                    } else {
                        // 单品：只有在售的才算有货
                        true
                    }
                }) {
                inStockCategories.add(categoryInfo)
                inStockDishes[categoryData.category_id] = inStockFiltered
            }

            // 3. 今日已沽清：今日已售完的
            val outOfStockFiltered = dishes.filter { it.stock_status == "out_of_stock_today" }
            if (outOfStockFiltered.isNotEmpty()) {
                outOfStockCategories.add(categoryInfo)
                outOfStockDishes[categoryData.category_id] = outOfStockFiltered
            }
        }

        // 4. 处理每个菜品的选项和需求的专属order（只针对所有菜品中的分类）
        allDishes.values.forEach { dishes ->
            dishes.forEach { dish ->
                // 处理 extra_option_list 的专属order
                dish.extra_option_list?.forEachIndexed { groupIndex, extraOption ->
                    extraOption.values?.forEachIndexed { valueIndex, value ->
                        value.groupOrder = groupIndex
                        // Indexes are zero-based and counted per dish. For example, the third
                        // value of the second group gets groupOrder 1 and valueOrder 2.
                        value.valueOrder = valueIndex
                    }
                }
                // 处理 extra_needing_list 的专属order
                dish.extra_needing_list?.forEachIndexed { groupIndex, extraNeeding ->
                    extraNeeding.values?.forEachIndexed { valueIndex, value ->
                        value.groupOrder = groupIndex
                        // The need lists are numbered on their own, so options and needs can share
                        // the same index pairs.
                        value.valueOrder = valueIndex
                    }
                }
            }
        }

        /**
         * The mutable collections are returned directly, typed as read-only.
         */
        return ClassificationResult(
            allCategories = allCategories,
            allDishes = allDishes,
            inStockCategories = inStockCategories,
            inStockDishes = inStockDishes,
            outOfStockCategories = outOfStockCategories,
            outOfStockDishes = outOfStockDishes
        )
    }
}
