package ru.elvofen.app

import android.os.Build
import androidx.annotation.RequiresApi

/**
 * Declares recorder steps init, start, stop and deinit, plus an inner thread with prepare, encode
 * and release steps.
 */
class VideoRecorder {


    /**
     * Every method is marked as needing API level 18 (Jelly Bean MR2), so lint asks callers to
     * check the platform version.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun init() {
    }

    inner class EncodeThread : Thread() {

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        fun prepare() {
        }


        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        fun encode() {
        }


        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        fun release() {

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun start() {
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun stop() {
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun deinit() {

    }
}
