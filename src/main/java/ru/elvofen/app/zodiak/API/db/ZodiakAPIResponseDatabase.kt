/*
 * Declares the Room database for ZodiakAPIResponse rows at schema version 4; Room generates the
 * DAO implementation.
 */
package ru.elvofen.app.zodiak.API.db

import androidx.room.Database
import androidx.room.RoomDatabase
import ru.elvofen.app.zodiak.API.ZodiakAPIResponse

/**
 * Changing ZodiakAPIResponse columns requires raising this version.
 */
@Database(entities = [ZodiakAPIResponse::class], version = 4)
abstract class ZodiakAPIResponseDatabase: RoomDatabase() {
    abstract fun getDao(): ZodiakAPIResponseDao
}
