/*
 * Serializable holder of lon and lat doubles, compared by reference because it is not a data
 * class.
 */
package ru.elvofen.app.weather.api

import kotlinx.serialization.Serializable

@Serializable
class WeatherCoord(var lon: Double, var lat: Double)//координаты
