/*
 * Room DAO for the printer table, whose rows are found, deleted or replaced by numeric id, by shop
 * with sn, or by shop with command type.
 */
package com.fensaren.export_db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.fensaren.export_db.entity.PrinterEntity

@Dao
interface PrinterDao {
    /**
     * Gives an empty list, not null, when the shop has no printers.
     */
    @Query("SELECT * FROM printer WHERE shop_id = :shopId")
    suspend fun getPrintersByShopId(shopId: String): List<PrinterEntity>

    @Query("SELECT * FROM printer WHERE id = :id")
    suspend fun getPrinterById(id: Int): PrinterEntity?

    @Query("DELETE FROM printer WHERE id = :id")
    suspend fun deletePrinterById(id: Int)

    /**
     * Matches both columns, so the same sn under another shop is kept.
     */
    @Query("DELETE FROM printer WHERE shop_id = :shopId AND sn = :sn")
    suspend fun deletePrinterBySn(shopId: String, sn: String)

    /**
     * REPLACE removes any row clashing on a primary or unique key before inserting, so this also
     * updates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPrinter(printer: PrinterEntity)

    /**
     * Gives null when no row matches.
     */
    @Query("SELECT * FROM printer WHERE shop_id = :shopId AND sn = :sn")
    suspend fun getPrinterBySn(shopId: String, sn: String): PrinterEntity?

    @Query("SELECT * FROM printer WHERE shop_id = :shopId AND printer_command_type = :printerCommandType")
    suspend fun getPrinterByCommandType(shopId: String, printerCommandType: String): List<PrinterEntity>
}
