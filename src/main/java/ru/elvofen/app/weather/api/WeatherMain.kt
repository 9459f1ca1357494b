package ru.elvofen.app.weather.api

import kotlinx.serialization.Serializable

/**
 * The "main" block of a weather response; none of its values are read, so it keeps none.
 */
@Serializable
class WeatherMain
