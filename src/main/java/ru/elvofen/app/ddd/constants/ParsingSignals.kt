/*
 * Maps each 3D parsing state to its signal string, all prefixed "3DPARSING_".
 */
package ru.elvofen.app.ddd.constants

enum class ParsingSignals(val value: String) {
    STARTED("3DPARSING_STARTED"),
    CONTINUE ("3DPARSING_CONTINUE"),
    END("3DPARSING_END"),
    LOST("3DPARSING_LOST"),
    FOUND("3DPARSING_FOUND"),
    ERROR("3DPARSING_ERROR")
}
