/*
 * Singleton object that prints a message once, on first access; get() does nothing.
 */
package ru.elvofen.app.weather.api

object WeatherAPI {

    init {
        println("init complete")
    }

    public fun get() {

    }
}
