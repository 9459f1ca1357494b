/*
 * Serializable record; no field has a default, so decoding needs every key.
 */
package ru.elvofen.app.weather.api

import kotlinx.serialization.Serializable

@Serializable
data class WeatherSys(
    var type: Int,
    var id: Int,
    var country: String,
    var sunrise: Int,
    var sunset: Int
)
