/*
 * The loading states of ZodiakViewModel, each posted to its state signal.
 */
package ru.elvofen.app.zodiak

enum class ZodiakState{
    UNDEFINED,
    READY,
    LOADING,
    ERROR
}
