/*
 * Tracks a selected index and a ZodiakState. A new index sets the state to LOADING, and each
 * change of state is posted to the LiveSignal named tag plus "_state".
 */
package ru.elvofen.app.zodiak

import ru.elvofen.app.Signals.LiveSignal

class ZodiakViewModel (val tag:String) {
    var currentElemntIndex: Int = -1
        set(value) {
            // Setting the same index again does not reload.
            if (value != field) {
                field = value
                receiveDataForIndex(value)

            }
        }
    var state: ZodiakState = ZodiakState.UNDEFINED
        set(value) {
            if (value != field) {
                field = value
                    LiveSignal.get(tag + "_state").postValue(value)
            }
        }

     fun receiveDataForIndex(index:Int){
         state = ZodiakState.LOADING
     }
}
