/*
 * Wraps the template entries; the list itself may be null as well as empty.
 */
package com.fensaren.data.shop.model

data class ExperienceShopTemplateListModel(val items: List<ExperienceShopTemplateListItemModel>?)
