package ru.elvofen.app.zodiak.API.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ru.elvofen.app.zodiak.API.ZodiakAPIResponse

@Dao
interface ZodiakAPIResponseDao {
    @Query("SELECT * FROM API_Cache")
    fun selectAll(): List<ZodiakAPIResponse>
    /**
     * All four getRow queries are identical; which day comes back depends only on the row_id key
     * the caller passes.
     */
    @Query("SELECT * FROM API_Cache WHERE row_id == :today")
    fun getRowToday(today: String): ZodiakAPIResponse
    @Query("SELECT * FROM API_Cache WHERE row_id == :today")
    fun getRowTomorow(today: String): ZodiakAPIResponse
    @Query("SELECT * FROM API_Cache WHERE row_id == :today")
    fun getRowTomorow02(today: String): ZodiakAPIResponse
    @Query("SELECT * FROM API_Cache WHERE row_id == :today")
    fun getRowYesterday(today: String): ZodiakAPIResponse
    /**
     * A primary-key clash replaces the stored row instead of failing.
     */
    @Insert (onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg results: ZodiakAPIResponse)
    @Query("SELECT count(*) FROM API_Cache")
    fun coutAll(): Int
    @Query("Delete From API_Cache")
    fun deleteAll()
}
