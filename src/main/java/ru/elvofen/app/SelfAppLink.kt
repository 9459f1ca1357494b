/*
 * Keeps a numeric id and the app's store listing as shared constants.
 */
package ru.elvofen.app

class SelfAppLink {
    companion object {
        val COMPANY_ID = 478
        val LINK_AND = "https://play.google.com/store/apps/details?id=ru.elvofen.app"
    }
}
