/*
 * A predicate that returns true for every string, whatever it holds.
 */
package ru.elvofen.app.visitka

internal object AlwaysTruePredicate : (String) -> Boolean {

    override operator fun invoke(s: String): Boolean = true
}
