package com.fensaren.export_db

import android.content.Context
import androidx.room.Room
import com.fensaren.export_db.dao.PrinterDao
import migrations.LatestColumnsMigration

/**
 * Builds the one AppDatabase of the app and hands out its DAOs.
 */
class DatabaseModule {

    fun provideAppDatabase(context: Context): AppDatabase =
        Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "app_database")
            .addMigrations(LatestColumnsMigration(11, 12))
            .build()

    fun providePrinterDao(appDatabase: AppDatabase): PrinterDao = appDatabase.getPrinterDao()
}
