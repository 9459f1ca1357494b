/*
 * Provides one companion function that takes a BurgerActivity and performs no actions.
 */
package ru.elvofen.app

class BurgerActivityConstants
{
    companion object
    {
        fun setupClickOnHeaderText(activity: BurgerActivity)
        {
        }
    }
}
