/*
 * Holds a list of GLARTouchable items that are grouped together.
 */
package ru.elvofen.app.ddd

class TouchableToggleGroup {
    var other = ArrayList<GLARTouchable>()

}
