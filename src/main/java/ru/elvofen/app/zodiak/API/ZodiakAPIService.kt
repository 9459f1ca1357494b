/*
 * Declares the single GET endpoint for the daily XML feed, which is parsed with SimpleXml. create
 * reads baseUrl each time it is called, so changing baseUrl only affects clients built afterwards.
 */
package ru.elvofen.app.zodiak.API

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.simplexml.SimpleXmlConverterFactory
import retrofit2.http.GET

interface ZodiakAPIService {
    @GET("/r/export/utf/xml/daily/com.xml")
    fun submit(): Call<ZodiakAPIResponse>

    companion object {
        var baseUrl = "https://ignio.com"
        fun create(): ZodiakAPIService {
            return Retrofit.Builder()
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .baseUrl(baseUrl).build()
                .create(ZodiakAPIService::class.java)
        }
    }
}
