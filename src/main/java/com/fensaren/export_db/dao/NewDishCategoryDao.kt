/*
 * Room DAO interface that declares no query or update methods.
 */
package com.fensaren.export_db.dao

import androidx.room.Dao

@Dao
interface NewDishCategoryDao
