package migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The version steps of AppDatabase after the first one. The schemas of the versions between 3 and
 * 12 are not kept in the source, only the one of version 12 (AppDatabase_Impl) and of version 3
 * (Migration2To3); so each step brings the printer and new_dish tables to the version 12 columns:
 * it creates the printer table when it is missing and adds each later column that the table lacks,
 * with the type, constraint and default that version 12 gives it.
 */
open class LatestColumnsMigration(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {

    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `printer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `sn` TEXT NOT NULL, `name` TEXT NOT NULL, `device_name` TEXT NOT NULL, `shop_id` TEXT NOT NULL, `printer_type` TEXT NOT NULL DEFAULT 'bluetooth', `printer_brand` TEXT NOT NULL DEFAULT 'universal', `printer_command_type` TEXT NOT NULL DEFAULT 'universal_receipt', `printer_mode` TEXT NOT NULL DEFAULT 'text', `print_setting` TEXT NOT NULL, `print_width` INTEGER NOT NULL DEFAULT 0, `feed_length` INTEGER NOT NULL DEFAULT 0, `create_at` INTEGER NOT NULL, `update_at` INTEGER NOT NULL, `printer_resolution` TEXT DEFAULT '180dpi', `resolution_manually` INTEGER DEFAULT 0, `manually_width` INTEGER DEFAULT 384)")
        for ((table, columns) in laterColumns) {
            val present = columnsOf(db, table) ?: continue
            for ((name, definition) in columns) {
                if (name !in present) db.execSQL("ALTER TABLE `$table` ADD COLUMN `$name` $definition")
            }
        }
    }

    /** Null when the table does not exist. */
    private fun columnsOf(db: SupportSQLiteDatabase, table: String): Set<String>? =
        db.query("PRAGMA table_info(`$table`)").use { cursor ->
            val names = mutableSetOf<String>()
            while (cursor.moveToNext()) names.add(cursor.getString(cursor.getColumnIndexOrThrow("name")))
            names.ifEmpty { null }
        }

    private companion object {
        val laterColumns = mapOf(
            "new_dish" to listOf(
                "is_open_price" to "INTEGER",
                "color_piece" to "TEXT NOT NULL DEFAULT ''",
                "sales_quantity" to "INTEGER NOT NULL DEFAULT 0",
                "is_weight_dishes" to "INTEGER",
                "weight_unit" to "TEXT",
            ),
            "printer" to listOf(
                "printer_type" to "TEXT NOT NULL DEFAULT 'bluetooth'",
                "printer_brand" to "TEXT NOT NULL DEFAULT 'universal'",
                "printer_command_type" to "TEXT NOT NULL DEFAULT 'universal_receipt'",
                "printer_mode" to "TEXT NOT NULL DEFAULT 'text'",
                "print_width" to "INTEGER NOT NULL DEFAULT 0",
                "feed_length" to "INTEGER NOT NULL DEFAULT 0",
                "printer_resolution" to "TEXT DEFAULT '180dpi'",
                "resolution_manually" to "INTEGER DEFAULT 0",
                "manually_width" to "INTEGER DEFAULT 384",
            ),
        )
    }
}

class FirstAutoMigration : LatestColumnsMigration(1, 2)
class AutoMigration3To4 : LatestColumnsMigration(3, 4)
class AutoMigration4To5 : LatestColumnsMigration(4, 5)
class AutoMigration5To6 : LatestColumnsMigration(5, 6)
class AutoMigration6To7 : LatestColumnsMigration(6, 7)
class AutoMigration7To8 : LatestColumnsMigration(7, 8)
class AutoMigration8To9 : LatestColumnsMigration(8, 9)
class NextToLastAutoMigration : LatestColumnsMigration(9, 10)
class LastAutoMigration : LatestColumnsMigration(10, 11)
