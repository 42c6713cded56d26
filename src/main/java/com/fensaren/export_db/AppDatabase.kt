package com.fensaren.export_db

import androidx.room.Database
import androidx.room.DeleteTable
import androidx.room.RoomDatabase
import androidx.room.migration.AutoMigrationSpec
import com.fensaren.export_db.dao.PrinterDao
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.export_db.entity.PrinterEntity

/**
 * The app's local database: the cached menu (new_dish_category, new_dish) and the printers set up
 * on this device. AppDatabase_Impl is its generated implementation.
 */
@Database(
    entities = [NewDishCategoryEntity::class, DishModelEntity::class, PrinterEntity::class],
    version = 12,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun getPrinterDao(): PrinterDao

    /** Version 3 replaced the dish and dish_category tables with new_dish and new_dish_category. */
    @DeleteTable(tableName = "dish")
    @DeleteTable(tableName = "dish_category")
    class DeleteOldDishTables : AutoMigrationSpec
}
