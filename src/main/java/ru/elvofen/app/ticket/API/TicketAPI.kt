/*
 * Sends a support ticket through the Retrofit service and reports its progress on a new LiveData
 * for each call. The caller gets that LiveData back at once, holding SENDING. The Retrofit
 * callback later posts one SUCCESS or ERROR wrapper to the same object. A reply counts as success
 * only when its parsed body has success true; anything else, including a transport failure,
 * becomes ERROR with a text description.
 */
package ru.elvofen.app.ticket.API

import android.util.Log

import androidx.lifecycle.MutableLiveData

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ru.elvofen.app.ticket.TicketStatus

class TicketAPI {

    companion object {

        var result = MutableLiveData<TicketAPIResponse>()

        fun submitTicket(request: TicketAPIRequest): MutableLiveData<TicketAPIResponseWrapper> {

            // Each submission gets its own LiveData, so results of separate submissions stay
            // apart; observers must attach to the returned object.
            val wrapperResult = MutableLiveData<TicketAPIResponseWrapper>()

            val w = TicketAPIResponseWrapper()

            w.status = TicketStatus.SENDING

            // postValue hands the value to the main thread, so observers receive SENDING only
            // after this method has returned.
            wrapperResult.postValue(w)

            Log.w(
                "sending", "user_name: ${request.user_name}," +
                        " message: ${request.message}," +
                        " phone_or_email: ${request.phone_or_email}," +
                        " city: ${request.city}," +
                        " targetEmail: ${request.target_email}"
            )
            // enqueue runs the call asynchronously, so this method returns before any reply
            // arrives.
            TicketAPIService.create().submit(
                request.user_name,
                request.message,
                request.phone_or_email,
                request.city,
                request.target_email
            )
                .enqueue(object : Callback<TicketAPIResponse> {
                    override fun onResponse(
                        call: Call<TicketAPIResponse>,
                        response: Response<TicketAPIResponse>
                    ) {

                        Log.w("sended_suc", response.toString())

                        val w = TicketAPIResponseWrapper()

                        if (response != null &&
                            response.body() != null &&
                            response.body()!!.success == true
                        ) {
                            w.status = TicketStatus.SUCCESS
                            w.response = response.body()!!
                            wrapperResult.postValue(w)
                        } else {
                            w.status = TicketStatus.ERROR
                            w.response = response.body()
                            if (response.errorBody() != null) {
                            }
                            // A parsed body with success false is described by its mess_id and
                            // message, e.g. "3 wrong city". Without a body, the HTTP status code
                            // and reason phrase are used, e.g. "500 Internal Server Error".
                            if (response.body() != null) {
                                w.errorDescription = "${response.body()?.mess_id} ${response.body()?.message}"
                            }else{
                                w.errorDescription = "${response.raw().code()} ${response.message()}"
                            }
                            wrapperResult.postValue(w)

                        }

                    }

                    override fun onFailure(call: Call<TicketAPIResponse>, t: Throwable) {
                        Log.w("sended_err", t.localizedMessage ?: "")

                        val w = TicketAPIResponseWrapper()

                        w.status = TicketStatus.ERROR
                        w.response = null
                        w.errorDescription = t.localizedMessage ?: ""

                        wrapperResult.postValue(w)
                    }
                })

            return wrapperResult
        }
    }
}
