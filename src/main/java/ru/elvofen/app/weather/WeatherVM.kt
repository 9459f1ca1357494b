/*
 * Empty class with no constructor parameters, fields or methods.
 */
package ru.elvofen.app.weather

class WeatherVM() {
}
