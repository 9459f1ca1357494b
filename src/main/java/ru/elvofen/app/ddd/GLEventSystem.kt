/*
 * Declares GLEventSystem, an empty class with no state or behaviour.
 */
package ru.elvofen.app.ddd

class GLEventSystem {
}
