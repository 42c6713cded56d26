package printer.db

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.fensaren.export_db.AppDatabase
import com.fensaren.export_db.entity.PrinterEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The printers set up on the device are kept per shop in Room: saved, found by sn and by command
 * type, replaced when saved again, and deleted.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrinterStoreTest {

    @Test
    fun printersAreKeptPerShop() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
            .allowMainThreadQueries().build()
        val dao = db.getPrinterDao()
        val lan = PrinterEntity(
            sn = "127.0.0.1", name = "Counter", shop_id = "s1", printer_type = "lan",
            printer_command_type = "universal_receipt", printerResolution = "203dpi",
        )
        dao.insertPrinter(lan)
        dao.insertPrinter(PrinterEntity(sn = "1155:22304", shop_id = "s1", printer_type = "usb", printer_command_type = "tspl"))
        // Same sn as the LAN printer, but a separate row because the shop differs.
        dao.insertPrinter(PrinterEntity(sn = "127.0.0.1", shop_id = "s2"))

        // Two rows for s1; the s2 row with the same sn is not counted.
        assertEquals(2, dao.getPrintersByShopId("s1").size)
        val saved = dao.getPrinterBySn("s1", "127.0.0.1")!!
        // Only the generated id differs from what was inserted, so every other field comes back as
        // saved.
        assertEquals(lan.copy(id = saved.id), saved)
        assertEquals(listOf("1155:22304"), dao.getPrinterByCommandType("s1", "tspl").map { it.sn })

        // Inserting with the existing id replaces the row; the count below stays at 2 rather than
        // growing.
        dao.insertPrinter(saved.copy(name = "Bar"))
        assertEquals("Bar", dao.getPrinterById(saved.id!!)!!.name)
        assertEquals(2, dao.getPrintersByShopId("s1").size)

        dao.deletePrinterBySn("s1", "127.0.0.1")
        assertNull(dao.getPrinterBySn("s1", "127.0.0.1"))
        // Deleting s1's row left s2's row with the same sn in place.
        assertEquals(1, dao.getPrintersByShopId("s2").size)
        db.close()
    }
}
