/*
 * Holds one weather response decoded from JSON, each property bound to its JSON key by name.
 */
package ru.elvofen.app.weather.api

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Only cod is a constructor parameter; every body property starts as null, so a key missing from
 * the JSON stays null after decoding.
 */
@Serializable
data class WeatherResponseData(
    @SerializedName("cod")
    var cod: Int?
) {
    @SerializedName("weather")
    var weather: List<WeatherItem>? = null
    @SerializedName("base")
    var base: String? = null
    @SerializedName("main")
    var main: WeatherMain? = null
    @SerializedName("visibility")
    var visibility: Int? = null
    @SerializedName("wind")
    var wind: WeatherWind? = null
    @SerializedName("clouds")
    var clouds: WeatherClouds? = null
    @SerializedName("dt")
    var dt: Int? = null
    @SerializedName("sys")
    var sys: WeatherSys? = null
    @SerializedName("timezone")
    var timezone: Int? = null
    @SerializedName("id")
    var id: Int? = null
    @SerializedName("name")
    var name: String? = null
    @SerializedName("message")
    var message: String? = null
    /**
     * Entries reuse this same class, so each nested item can carry its own fields and its own
     * list.
     */
    @SerializedName("list")
    var list: List<WeatherResponseData>? = null
    @SerializedName("coord")
    var coord: WeatherCoord? = null
}
