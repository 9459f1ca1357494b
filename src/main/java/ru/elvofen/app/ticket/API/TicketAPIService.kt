/*
 * Declares the ticket endpoint as a form-encoded POST and builds a Retrofit client for it that
 * parses replies with Gson.
 */
package ru.elvofen.app.ticket.API

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The contact is sent as the form field email_or_phone, a different name from the request's
 * phone_or_email property.
 */
interface TicketAPIService {

    //post
    @FormUrlEncoded
    @POST("/project/elvofen/ticket/post/")
    fun submit(
        @Field("user_name") userName: String,
        @Field("message") message: String,
        @Field("email_or_phone") emailOrPhone: String,
        @Field("city") city: String,
        @Field("target_email") targetEmail: String
    ): Call<TicketAPIResponse>


    companion object {
        var baseUrl = "https://ticket-server.example"

        // Reads baseUrl on each call, so a changed baseUrl applies to later submissions.
        fun create(): TicketAPIService {
            val retrofit: Retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build()
            return retrofit.create(TicketAPIService::class.java)
        }
    }
}
