/*
 * Serializable pair of integer speed and deg; both keys are required when decoding.
 */
package ru.elvofen.app.weather.api

import kotlinx.serialization.Serializable

@Serializable
data class WeatherWind(
    var speed: Int,
    var deg: Int
)
