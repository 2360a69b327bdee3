/*
 * Defines the Room database holding the ringtones and favourite tables and hands out one shared
 * instance, built lazily from the application context, through which callers reach both DAOs.
 */
package com.evneno.singh.ringtone.songs.freenew.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.evneno.singh.ringtone.songs.freenew.activity.App
import com.evneno.singh.ringtone.songs.freenew.model.Datum
import com.evneno.singh.ringtone.songs.freenew.model.FavouriteVo

/**
 * Changing either entity's columns needs a higher version and a migration, or Room refuses to open
 * the existing file.
 */
@Database(entities = [Datum::class, FavouriteVo::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun ringDao(): RingDao

    abstract fun favDao():FavouriteDao

    companion object {

        // Singleton prevents multiple instances of database opening at the
        // same time.
        @Volatile
        private var INSTANCE: AppDatabase? = null
        fun getDatabase(): AppDatabase? {
            // Double-checked locking: the volatile read skips the lock once the database is built,
            // and the second check inside the lock stops two threads from both building it. If
            // App.mInstance is null the result is null and nothing is cached, so a later call
            // tries again.
            return INSTANCE ?: synchronized(this) {
                INSTANCE = INSTANCE ?:
                    App.mInstance?.let {
                        Room.databaseBuilder(
                            it.applicationContext,
                            AppDatabase::class.java,
                            "app_database"
                        ).build()
                    }

                INSTANCE
            }
        }
    }


}
