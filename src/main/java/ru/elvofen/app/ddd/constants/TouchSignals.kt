/*
 * Maps touch phases to signal strings prefixed "ACTION_".
 */
package ru.elvofen.app.ddd.constants

enum class TouchSignals (val value: String) {
    ALL("ACTION_ALL"),
    DOWN ("ACTION_DOWN"),
    MOVE("ACTION_MOVE"),
    UP("ACTION_UP"),
}
