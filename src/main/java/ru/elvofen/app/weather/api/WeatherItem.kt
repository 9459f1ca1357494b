/*
 * Serializable data class with a mutable Int id and three mutable String properties.
 */
package ru.elvofen.app.weather.api

import kotlinx.serialization.Serializable

@Serializable
data class WeatherItem(var id: Int, var main: String, var description: String, var icon: String)//погода
