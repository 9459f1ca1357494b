/*
 * Appends each reported message, in arrival order, to the list it was given.
 */
package ru.elvofen.app

class ErrorCollector(private val errors: java.util.ArrayList<String>) : (String) -> Unit {

    override fun invoke(errorMessage: String) {
        errors.add(errorMessage)
    }
}
