/*
 * Pairs a load state with display data; both default to UNDEFINED and null.
 */
package ru.elvofen.app.zodiak.API

import ru.elvofen.app.zodiak.ZodiakState

class ZodiakResponseDataWrapper(
    val state: ZodiakState = ZodiakState.UNDEFINED,
    val data: ZodiakResponseData? = null)
