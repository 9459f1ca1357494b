/*
 * Serves one zodiac sign's daily text, first from a Room cache and otherwise from the web feed,
 * which is then cached. receiveDataForIndex reads the cache through receiveDataFromDB on the
 * calling thread and returns a LiveData that already holds READY with cached text, or LOADING.
 * When it posts LOADING, it also enqueues a network call whose callback posts READY or ERROR and
 * stores the whole response on a background thread. The shared db is built lazily. Both database
 * paths hold dbLock while they use it and close it before releasing the lock.
 */
package ru.elvofen.app.zodiak.API

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.room.Room
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.thread
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ru.elvofen.app.MyApp
import ru.elvofen.app.crop
import ru.elvofen.app.zodiak.API.db.ZodiakAPIResponseDatabase
import ru.elvofen.app.zodiak.ZodiakState

class ZodiakAPI {
    companion object {
        /**
         * The getter builds the database on first read from MyApp.self's application context. With
         * no context it returns null without storing anything, so a later read tries again.
         */
        var db :ZodiakAPIResponseDatabase? = null
            get() {
                if (field == null) {
                    Log.w("ZODIAK","DB WILL OPEN")
                    field =
                        Room.databaseBuilder(
                            MyApp.self?.applicationContext ?: return null,
                            ZodiakAPIResponseDatabase::class.java,
                            "zodiak"
                        ).build()
                }
                return field
            }

        /**
         * Held by each use of db until it is closed, so one thread never closes it under another.
         */
        private val dbLock = ReentrantLock()

        /**
         * JvmOverloads also gives Java callers a no-argument form. Calendar.add carries over month
         * and year ends, so an offset of -1 on the first day of a month gives the last day of the
         * previous month.
         */
        @JvmOverloads
        fun getToday(offset: Int = 0): String {
            val c = Calendar.getInstance()
            c.time
            c.add(Calendar.DAY_OF_YEAR, offset)

            val formatter = SimpleDateFormat("dd.MM.yyyy")
            return formatter.format(c.time)
        }

        /**
         * Returns the text for the sign at index from a cached row whose stored dates match today
         * in any of four positions. It returns null if the database or DAO is missing, if nothing
         * matches or if a query throws. The lock is held across all queries and the close.
         */
        fun receiveDataFromDB(index: Int): String? {
            val dateValue = getToday()
            dbLock.lock()
            try {
                val db = db ?: return null
                val zodiakAPIResponseDao = db.getDao() ?: return null
                // The count is logged and also decides whether stale rows are deleted below.
                val count = zodiakAPIResponseDao.coutAll()
                val allRows = zodiakAPIResponseDao.selectAll()

                Log.w("zodiak_db", "totalRows: $count\n$allRows")

                // Today's date may be stored as today, tomorrow, the day after or yesterday of a cached row
                zodiakAPIResponseDao.getRowToday(dateValue)?.run {
                    // Returning here still runs the finally block, so the database is closed and
                    // the lock released on every exit.
                    return getTodayByIndex(index)
                }

                zodiakAPIResponseDao.getRowTomorow(dateValue)?.run {
                    return getTomorrowByIndex(index)
                }

                zodiakAPIResponseDao.getRowTomorow02(dateValue)?.run {
                    return getTomorrow02ByIndex(index)
                }

                zodiakAPIResponseDao.getRowYesterday(dateValue)?.run {
                    return getYesterdayByIndex(index)
                }

                // Rows exist but none cover today, so they are all removed before a fresh response
                // is stored.
                if (count > 0)
                    zodiakAPIResponseDao.deleteAll()
            } catch (e: Exception) {
                Log.w("ZODIAK","DB ERROR ${e.localizedMessage}")
            } finally {
                Log.w("ZODIAK","DB CLOSE (finally)")
                // Here db is the companion property, not the local from the try block, so it goes
                // through the getter.
                db?.close()
                dbLock.unlock()
            }

            return null
        }

        /**
         * Returns a new LiveData for the sign at index, bounded by crop to the array's index
         * range, for example 0 to 11 for the twelve signs. Unlike the db getter, it throws when
         * there is no application context.
         */
        fun receiveDataForIndex(index: Int): MutableLiveData<ZodiakResponseDataWrapper> {
            val elements = ZodiakConfig.element
            val currentElement = index.crop(0, elements.size - 1)
            val context = MyApp.self?.applicationContext ?: throw Exception("No context while receiving zodiak data (ZodiakDataProvider.receiveDataForIndex(${index}))")

            val dateValue = getToday()

            // An empty string stands for nothing cached. It selects LOADING over READY and
            // triggers the network fetch.
            return ( receiveDataFromDB(currentElement) ?: "" ).run {

                val result = MutableLiveData<ZodiakResponseDataWrapper>()

                // postValue lets this run off the main thread. If the callback posts before the
                // first value is dispatched, observers see only the later value.
                result.postValue(ZodiakResponseDataWrapper(
                    state = if ( this.isEmpty() ) ZodiakState.LOADING else ZodiakState.READY,
                    data = ZodiakResponseData(
                        icon = elements[currentElement].icon,
                        title = context.resources.getString(elements[currentElement].title),
                        interval = context.resources.getString(elements[currentElement].interval),
                        text = this)))

                if ( this.isEmpty() )
                    // A new Retrofit client is built for each fetch, and enqueue returns at once.
                    ZodiakAPIService.create().submit()
                        .enqueue(object : Callback<ZodiakAPIResponse> {

                            override fun onResponse(
                                call: Call<ZodiakAPIResponse>,
                                response: Response<ZodiakAPIResponse>
                            ) {
                                Log.w("ZODIAK","WEB SUCCESS ${response.code()} ${response.message()}")

                                val iconDefault = elements[currentElement].icon
                                val titleDefault = context.resources.getString(elements[currentElement].title)
                                val intervalDefault = context.resources.getString(elements[currentElement].interval)

                                val apiResponse = response.body()

                                // Only a successful response with a parsed body is cached and
                                // shown. Anything else becomes ERROR, with text made of the status
                                // code, the message and the error body.
                                if (response.isSuccessful && apiResponse != null) {

                                    // The insert runs on its own thread so that Room is not
                                    // queried on the thread that delivers the callback. The UI
                                    // update below does not wait for it.
                                    thread {
                                        dbLock.lock()
                                        try {
                                            // The whole parsed response is inserted in one
                                            // transaction. receiveDataFromDB then looks for it
                                            // under today, tomorrow, the day after or yesterday.
                                            db?.runInTransaction {
                                                db?.getDao()?.insertAll(apiResponse)
                                            }
                                        } catch (e: Exception) {
                                            Log.w("db", "db?.getDao()?.insertAll(apiResponse) ${e.localizedMessage}")
                                        } finally {
                                            Log.w("ZODIAK","DB CLOSE (insertAll)")
                                            db?.close()
                                            dbLock.unlock()
                                        }
                                    }

                                    apiResponse.getTodayByIndex(currentElement).run {
                                        result.postValue(ZodiakResponseDataWrapper(
                                            state = ZodiakState.READY,
                                            data = ZodiakResponseData(
                                                icon = iconDefault,
                                                title = titleDefault,
                                                interval = intervalDefault,
                                                text = this
                                            )
                                        ))
                                    }
                                } else {
                                    result.postValue(ZodiakResponseDataWrapper(
                                        state = ZodiakState.ERROR,
                                        data = ZodiakResponseData(
                                            icon = iconDefault,
                                            title = titleDefault,
                                            interval = intervalDefault,
                                            text = "${response.code()} ${response.message()}\n${response.errorBody()?.string()}")
                                    ))
                                }
                            }

                            // Covers failures where no HTTP response arrived. The error's message,
                            // or an empty string, becomes the shown text.
                            override fun onFailure(call: Call<ZodiakAPIResponse>, t: Throwable) {
                                Log.w("sended", t.localizedMessage ?: "")

                                result.postValue( ZodiakResponseDataWrapper(
                                    state = ZodiakState.ERROR,
                                    data = ZodiakResponseData(
                                        icon = elements[currentElement].icon,
                                        title = context.resources.getString(elements[currentElement].title),
                                        interval = context.resources.getString(elements[currentElement].interval),
                                        text = t.localizedMessage ?: "")
                                    )
                                )
                            }
                        })

                // The caller gets the LiveData right away, and the fetch result arrives later
                // through postValue.
                result
            }
        }
    }
}
