package ru.elvofen.app.zodiak.API.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ru.elvofen.app.zodiak.API.ZodiakAPIResponse

@Dao
interface ZodiakAPIResponseDao {
    @Query("SELECT * FROM zodiak")
    fun selectAll(): List<ZodiakAPIResponse>
    /**
     * Each getRow query looks for the given date in its own date column, so which day comes back
     * depends on the method called.
     */
    @Query("SELECT * FROM zodiak WHERE dateToday == :today LIMIT 1")
    fun getRowToday(today: String): ZodiakAPIResponse
    @Query("SELECT * FROM zodiak WHERE dateTomorrow == :today LIMIT 1")
    fun getRowTomorow(today: String): ZodiakAPIResponse
    @Query("SELECT * FROM zodiak WHERE dateTomorrow02 == :today LIMIT 1")
    fun getRowTomorow02(today: String): ZodiakAPIResponse
    @Query("SELECT * FROM zodiak WHERE dateYesterday == :today LIMIT 1")
    fun getRowYesterday(today: String): ZodiakAPIResponse
    /**
     * A primary-key clash replaces the stored row instead of failing.
     */
    @Insert (onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg results: ZodiakAPIResponse)
    @Query("SELECT count(*) FROM zodiak")
    fun coutAll(): Int
    @Query("Delete From zodiak")
    fun deleteAll()
}
