/*
 * Holds the ticket form's fields as LiveData, validates them and passes them to TicketAPI for
 * sending. updateEnabledStateOfSubmitButton combines the per-field checks into fieldsIsOk and
 * emailOrPhoneIsOk. submit builds a TicketAPIRequest from the current values and returns the
 * LiveData that TicketAPI fills with progress. Both invalidate methods reset status; the one used
 * after success also clears every field.
 */
package ru.elvofen.app.ticket

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import ru.elvofen.app.isEmail
import ru.elvofen.app.isPhone
import ru.elvofen.app.ticket.API.TicketAPI
import ru.elvofen.app.ticket.API.TicketAPIRequest
import ru.elvofen.app.ticket.API.TicketAPIResponseWrapper

class TicketViewModel : ViewModel() {

    var status = TicketStatus.UNDEFINED
    var userName = MutableLiveData<String>("")
    var message = MutableLiveData<String>("")
    var phoneOrEmail = MutableLiveData<String>("")
    var city = MutableLiveData<String>("")

    /**
     * Starts true, so it stays true until updateEnabledStateOfSubmitButton first runs, even when
     * all fields are empty.
     */
    var fieldsIsOk = true
    var emailOrPhoneIsOk = false
    var errorMessage = MutableLiveData<String>("")

    fun updateEnabledStateOfSubmitButton() {
        // The contact is checked before fieldsIsOk is computed and only reset afterwards, so an
        // empty contact still keeps fieldsIsOk false. A phone number or an e-mail address counts.
        emailOrPhoneIsOk = checkPhoneOrEmail()
        fieldsIsOk =
            checkUserName() && checkMesssage() && emailOrPhoneIsOk && checkCity()
        // An empty contact field is not flagged as an invalid phone
        if (phoneOrEmail.value.equals("")) {
            emailOrPhoneIsOk = true
        }
        Log.w("request", " updateEnabledStateOfSubmitButton fieldsIsOk: $fieldsIsOk")
    }

    /**
     * Null and empty text both fail, as in checkMesssage and checkCity. Whitespace-only text such
     * as " " passes, because only the exact empty string is rejected.
     */
    fun checkUserName(): Boolean {
        if (userName.value == null) {
            return false
        }
        if (userName.value == "") {
            return false
        }
        return true
    }

    fun checkMesssage(): Boolean {
        if (message.value == null) {
            return false
        }
        if (message.value == "") {
            return false
        }
        return true
    }

    /**
     * Accepts either format; updateEnabledStateOfSubmitButton uses it.
     */
    fun checkPhoneOrEmail(): Boolean {
        if (phoneOrEmail.value == null) {
            return false
        }
        if (phoneOrEmail.value == "") {
            return false
        }
        return phoneOrEmail.value!!.isPhone() || phoneOrEmail.value!!.isEmail()
    }

    /**
     * Rejects null and empty text the same way as checkPhoneOrEmail, but an e-mail address fails
     * here.
     */
    fun checkPhone(): Boolean {
        if (phoneOrEmail.value == null) {
            return false
        }
        if (phoneOrEmail.value.equals("")) {
            return false
        }
        if (!phoneOrEmail.value!!.isPhone()) {
            return false
        }

        return true
    }

    fun checkCity(): Boolean {
        if (city.value == null) {
            return false
        }
        if (city.value == "") {
            return false
        }
        return true
    }

    fun submit(): MutableLiveData<TicketAPIResponseWrapper> {

        // Null fields become empty strings, except city, which falls back to "Moscow";
        // target_email takes the request's default. submit does not consult fieldsIsOk.
        val request = TicketAPIRequest(
            userName.value ?: "",
            message.value ?: "",
            phoneOrEmail.value ?: "",
            city.value ?: "Moscow"
        )
        return TicketAPI.submitTicket(request)
    }

    fun invalidateAfterError() {
        status = TicketStatus.UNDEFINED
    }

    /**
     * Setting value directly, unlike postValue, has to happen on the main thread.
     */
    fun invalidateAfterSuccess() {
        status = TicketStatus.UNDEFINED
        userName.value = ""
        phoneOrEmail.value = ""
        message.value = ""
        city.value = ""
    }
}
