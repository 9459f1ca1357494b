/*
 * Keeps one MutableLiveData per string key in a map shared by the whole process, creating it on
 * first lookup so that every caller asking for a key gets the same instance.
 */
package ru.elvofen.app.Signals

import androidx.lifecycle.MutableLiveData

class LiveSignal {

    companion object {

        var events : HashMap<String, MutableLiveData<Any>> = hashMapOf()
        fun get(key : String) : MutableLiveData<Any> {
            if (events.containsKey(key)) {
                return events[key] ?: MutableLiveData()
            } else {
                var newLive = MutableLiveData<Any>();
                events[key] = newLive
                return newLive
            }
        }

    }

}
