/*
 * Chooses a dish entity's default SKU: a single SKU wins outright, else the first default in-stock
 * SKU, else the first in-stock SKU.
 */
package com.fensaren.data.shop.model

import com.fensaren.export_db.entity.DishModelEntity

fun DishModelEntity.getDefaultSpecificationIndex(): Int {
    if (this.sku_list?.size == 1) return 0
    var index: Int = 0
    this.sku_list?.forEachIndexed { i, s ->
        if (s.spec.is_default && s.stock_status == "in_stock") {
            index = i
            return index
        }
    }
    this.sku_list?.forEachIndexed { i, s ->
        if (s.stock_status == "in_stock") {
            index = i
            return index
        }
    }
    // Reached when no SKU is in stock or the list is null or empty, so index 0 is returned.
    return index
}

fun DishModelEntity.haveDefaultSpecification():Boolean{
    var result = false
    if(this.sku_list?.size?:0==1){
        result = true
        return result
    }
    // Unlike the index lookup, stock status is not checked here.
    this.sku_list?.forEachIndexed { index, skuModel ->
        if(skuModel.spec.is_default){
            result = true
            return result
        }
    }
    return result
}
