/*
 * Serializable data class holding one mutable Int property named all.
 */
package ru.elvofen.app.weather.api

import kotlinx.serialization.Serializable

@Serializable
data class WeatherClouds(var all: Int)//облака
