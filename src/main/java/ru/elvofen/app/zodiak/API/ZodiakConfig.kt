/*
 * Lists the twelve signs, from capricorn through sagittarius, each with an icon, a title string
 * and a date interval string. A sign's position in this array is the index that
 * receiveDataForIndex clamps to and passes to the cache lookup and the response getters.
 * Reordering the entries therefore changes which text a given index shows.
 */
package ru.elvofen.app.zodiak.API

import ru.elvofen.app.R

class ZodiakConfig {
    companion object {
        /**
         * Its size sets the upper bound of the index clamp in receiveDataForIndex.
         */
        val element = arrayOf(
            ZodiakElementData(R.drawable.zodiak_kozerog, R.string.zodiak_capricorn, R.string.zodiak_capricorn_interval),
            ZodiakElementData(R.drawable.zodiak_vodoley, R.string.zodiak_aquarius, R.string.zodiak_aquarius_interval),
            ZodiakElementData(R.drawable.zodiak_ribi, R.string.zodiak_pisces, R.string.zodiak_pisces_interval),
            ZodiakElementData(R.drawable.zodiak_oven, R.string.zodiak_aries, R.string.zodiak_aries_interval),
            ZodiakElementData(R.drawable.zodiak_telets, R.string.zodiak_taurus, R.string.zodiak_taurus_interval),
            ZodiakElementData(R.drawable.zodiak_bliznetsi, R.string.zodiak_gemini, R.string.zodiak_gemini_interval),
            ZodiakElementData(R.drawable.zodiak_rak, R.string.zodiak_cancer, R.string.zodiak_cancer_interval),
            ZodiakElementData(R.drawable.zodiak_lev, R.string.zodiak_leo, R.string.zodiak_leo_interval),
            ZodiakElementData(R.drawable.zodiak_deva, R.string.zodiak_virgo, R.string.zodiak_virgo_interval),
            ZodiakElementData(R.drawable.zodiak_vesi, R.string.zodiak_libra, R.string.zodiak_libra_interval),
            ZodiakElementData(R.drawable.zodiak_scorpion, R.string.zodiak_scorpio, R.string.zodiak_scorpio_interval),
            ZodiakElementData(R.drawable.zodiak_strelets, R.string.zodiak_sagittarius, R.string.zodiak_sagittarius_interval)
        )
    }
}
