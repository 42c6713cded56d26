/*
 * Moves the schema from version 2 to 3: it drops the dish and dish_category tables, creates
 * new_dish_category and new_dish, and then passes the database to the onPostMigrate of the
 * AppDatabase.DeleteOldDishTables spec.
 */
package com.fensaren.export_db;

import androidx.annotation.NonNull;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration2To3 extends Migration {
  public final AutoMigrationSpec autoMigrationSpec = new AppDatabase.DeleteOldDishTables();

  public Migration2To3() {
    super(2, 3);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // Plain DROP TABLE needs both old tables to exist; if either is missing, the statement throws
    // and the migration fails.
    db.execSQL("DROP TABLE `dish`");
    db.execSQL("DROP TABLE `dish_category`");
    db.execSQL("CREATE TABLE IF NOT EXISTS `new_dish_category` (`shop_id` TEXT NOT NULL, `category_id` TEXT NOT NULL, `dishes_list` TEXT, `name` TEXT NOT NULL, PRIMARY KEY(`category_id`, `shop_id`))");
    // This new_dish lacks is_open_price, color_piece, sales_quantity, is_weight_dishes and
    // weight_unit, which the version-12 check expects.
    db.execSQL("CREATE TABLE IF NOT EXISTS `new_dish` (`shop_id` TEXT NOT NULL, `category_id` TEXT, `category_list` TEXT NOT NULL, `currency` TEXT NOT NULL, `description` TEXT NOT NULL, `dishes_code` TEXT NOT NULL, `extra_needing_list` TEXT, `extra_option_list` TEXT, `id` TEXT NOT NULL, `img` TEXT NOT NULL, `name` TEXT NOT NULL, `sale_price_display` TEXT NOT NULL, `sku_list` TEXT, `spec_type` TEXT NOT NULL, `stock_status` TEXT NOT NULL, PRIMARY KEY(`id`, `shop_id`))");
    autoMigrationSpec.onPostMigrate(db);
  }
}
