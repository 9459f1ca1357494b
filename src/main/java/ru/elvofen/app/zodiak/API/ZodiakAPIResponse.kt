/*
 * Maps one horoscope XML document, rooted at a "horo" element, onto one object that Room also
 * stores as a row of the "zodiak" table. SimpleXML fills each lateinit field from one of two
 * places: an attribute of the "date" element, or a child element under a per-sign element. That
 * gives every sign four texts: yesterday, today, tomorrow and tomorrow02. The four ByIndex getters
 * pick one sign's text for a given day by a numeric index running from Capricorn (0) to
 * Sagittarius (11). Reading any field before parsing or a database load has set it throws
 * UninitializedPropertyAccessException.
 */
package ru.elvofen.app.zodiak.API

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Path
import org.simpleframework.xml.Root

/**
 * dateToday is both the primary key and a unique index, so the table holds at most one response
 * per "today" date string. A second insert with the same string conflicts, and the outcome depends
 * on the conflict strategy of whatever insert call is used.
 */
@Entity(tableName = "zodiak", indices = [Index(value = ["dateToday"], unique = true)])
@Root(name = "horo", strict = false)
class ZodiakAPIResponse {

    /**
     * With Path "date", the attribute "yesterday" is read from the child element, as in <date
     * yesterday="..." today="..."/>, and stored as raw text with no date parsing.
     */
    @field:Attribute(name = "yesterday")
    @field:Path("date")
    lateinit var dateYesterday: String

    /**
     * The key is the feed's own date text, so two responses that write the same day differently
     * would count as different rows.
     */
    @field:Attribute(name = "today")
    @field:Path("date")
    @field:PrimaryKey
    lateinit var dateToday: String

    @field:Attribute(name = "tomorrow")
    @field:Path("date")
    lateinit var dateTomorrow: String

    /**
     * Read from the "tomorrow02" attribute of <date>, alongside the other three date attributes.
     */
    @field:Attribute(name = "tomorrow02")
    @field:Path("date")
    lateinit var dateTomorrow02: String

    /**
     * Each sign's element holds four children with the same names, such as
     * <aries><yesterday>...</yesterday></aries>. The Path keeps "yesterday" under aries apart from
     * "yesterday" under every other sign. Each of the twelve signs repeats this four-field
     * pattern.
     */
    @field:Element(name = "yesterday")
    @field:Path("aries")
    lateinit var ariesYesterday: String

    @field:Element(name = "today")
    @field:Path("aries")
    lateinit var ariesToday: String

    @field:Element(name = "tomorrow")
    @field:Path("aries")
    lateinit var ariesTomorrow: String

    @field:Element(name = "tomorrow02")
    @field:Path("aries")
    lateinit var ariesTomorrow02: String

    @field:Element(name = "yesterday")
    @field:Path("taurus")
    lateinit var taurusYesterday: String

    @field:Element(name = "today")
    @field:Path("taurus")
    lateinit var taurusToday: String

    @field:Element(name = "tomorrow")
    @field:Path("taurus")
    lateinit var taurusTomorrow: String

    @field:Element(name = "tomorrow02")
    @field:Path("taurus")
    lateinit var taurusTomorrow02: String

    @field:Element(name = "yesterday")
    @field:Path("gemini")
    lateinit var geminiYesterday: String

    @field:Element(name = "today")
    @field:Path("gemini")
    lateinit var geminiToday: String

    @field:Element(name = "tomorrow")
    @field:Path("gemini")
    lateinit var geminiTomorrow: String

    @field:Element(name = "tomorrow02")
    @field:Path("gemini")
    lateinit var geminiTomorrow02: String

    @field:Element(name = "yesterday")
    @field:Path("cancer")
    lateinit var cancerYesterday: String

    @field:Element(name = "today")
    @field:Path("cancer")
    lateinit var cancerToday: String

    @field:Element(name = "tomorrow")
    @field:Path("cancer")
    lateinit var cancerTomorrow: String

    @field:Element(name = "tomorrow02")
    @field:Path("cancer")
    lateinit var cancerTomorrow02: String

    @field:Element(name = "yesterday")
    @field:Path("leo")
    lateinit var leoYesterday: String

    @field:Element(name = "today")
    @field:Path("leo")
    lateinit var leoToday: String

    @field:Element(name = "tomorrow")
    @field:Path("leo")
    lateinit var leoTomorrow: String

    @field:Element(name = "tomorrow02")
    @field:Path("leo")
    lateinit var leoTomorrow02: String

    @field:Element(name = "yesterday")
    @field:Path("virgo")
    lateinit var virgoYesterday: String

    @field:Element(name = "today")
    @field:Path("virgo")
    lateinit var virgoToday: String

    @field:Element(name = "tomorrow")
    @field:Path("virgo")
    lateinit var virgoTomorrow: String

    @field:Element(name = "tomorrow02")
    @field:Path("virgo")
    lateinit var virgoTomorrow02: String

    @field:Element(name = "yesterday")
    @field:Path("libra")
    lateinit var libraYesterday: String

    @field:Element(name = "today")
    @field:Path("libra")
    lateinit var libraToday: String

    @field:Element(name = "tomorrow")
    @field:Path("libra")
    lateinit var libraTomorrow: String

    @field:Element(name = "tomorrow02")
    @field:Path("libra")
    lateinit var libraTomorrow02: String

    @field:Element(name = "yesterday")
    @field:Path("scorpio")
    lateinit var scorpioYesterday: String

    @field:Element(name = "today")
    @field:Path("scorpio")
    lateinit var scorpioToday: String

    @field:Element(name = "tomorrow")
    @field:Path("scorpio")
    lateinit var scorpioTomorrow: String

    @field:Element(name = "tomorrow02")
    @field:Path("scorpio")
    lateinit var scorpioTomorrow02: String

    @field:Element(name = "yesterday")
    @field:Path("sagittarius")
    lateinit var sagittariusYesterday: String

    @field:Element(name = "today")
    @field:Path("sagittarius")
    lateinit var sagittariusToday: String

    @field:Element(name = "tomorrow")
    @field:Path("sagittarius")
    lateinit var sagittariusTomorrow: String

    @field:Element(name = "tomorrow02")
    @field:Path("sagittarius")
    lateinit var sagittariusTomorrow02: String

    @field:Element(name = "yesterday")
    @field:Path("capricorn")
    lateinit var capricornYesterday: String

    @field:Element(name = "today")
    @field:Path("capricorn")
    lateinit var capricornToday: String

    @field:Element(name = "tomorrow")
    @field:Path("capricorn")
    lateinit var capricornTomorrow: String

    @field:Element(name = "tomorrow02")
    @field:Path("capricorn")
    lateinit var capricornTomorrow02: String

    @field:Element(name = "yesterday")
    @field:Path("aquarius")
    lateinit var aquariusYesterday: String

    @field:Element(name = "today")
    @field:Path("aquarius")
    lateinit var aquariusToday: String

    @field:Element(name = "tomorrow")
    @field:Path("aquarius")
    lateinit var aquariusTomorrow: String

    @field:Element(name = "tomorrow02")
    @field:Path("aquarius")
    lateinit var aquariusTomorrow02: String

    @field:Element(name = "yesterday")
    @field:Path("pisces")
    lateinit var piscesYesterday: String

    @field:Element(name = "today")
    @field:Path("pisces")
    lateinit var piscesToday: String

    @field:Element(name = "tomorrow")
    @field:Path("pisces")
    lateinit var piscesTomorrow: String

    @field:Element(name = "tomorrow02")
    @field:Path("pisces")
    lateinit var piscesTomorrow02: String

    /**
     * Returns the yesterday text of the sign at zodiakIndex. For example, 3 gives ariesYesterday
     * and 11 gives sagittariusYesterday.
     */
    fun getYesterdayByIndex(zodiakIndex: Int) = when (zodiakIndex) {
        // Index 0 is Capricorn, not Aries, so callers must number the signs in this same order.
        0 -> capricornYesterday
        1 -> aquariusYesterday
        2 -> piscesYesterday
        3 -> ariesYesterday
        4 -> taurusYesterday
        5 -> geminiYesterday
        6 -> cancerYesterday
        7 -> leoYesterday
        8 -> virgoYesterday
        9 -> libraYesterday
        10 -> scorpioYesterday
        // Any other index, such as -1 or 12, falls through to the else branch and silently returns
        // Capricorn's text, the same as 0, instead of throwing.
        11 -> sagittariusYesterday
        else -> capricornYesterday
    }

    /**
     * Uses the same index-to-sign order as getYesterdayByIndex. All four getters must keep this
     * order identical, or one index would select different signs on different days.
     */
    fun getTodayByIndex(zodiakIndex: Int) = when (zodiakIndex) {
        0 -> capricornToday
        1 -> aquariusToday
        2 -> piscesToday
        3 -> ariesToday
        4 -> taurusToday
        5 -> geminiToday
        6 -> cancerToday
        7 -> leoToday
        8 -> virgoToday
        9 -> libraToday
        10 -> scorpioToday
        11 -> sagittariusToday
        else -> capricornToday
    }

    /**
     * Same mapping over the tomorrow fields. Out-of-range indexes again return Capricorn.
     */
    fun getTomorrowByIndex(zodiakIndex: Int) = when (zodiakIndex) {
        0 -> capricornTomorrow
        1 -> aquariusTomorrow
        2 -> piscesTomorrow
        3 -> ariesTomorrow
        4 -> taurusTomorrow
        5 -> geminiTomorrow
        6 -> cancerTomorrow
        7 -> leoTomorrow
        8 -> virgoTomorrow
        9 -> libraTomorrow
        10 -> scorpioTomorrow
        11 -> sagittariusTomorrow
        else -> capricornTomorrow
    }

    /**
     * Same mapping over the tomorrow02 fields, each read from the tomorrow02 child of the sign's
     * element. Out-of-range indexes return Capricorn.
     */
    fun getTomorrow02ByIndex(zodiakIndex: Int) = when (zodiakIndex) {
        0 -> capricornTomorrow02
        1 -> aquariusTomorrow02
        2 -> piscesTomorrow02
        3 -> ariesTomorrow02
        4 -> taurusTomorrow02
        5 -> geminiTomorrow02
        6 -> cancerTomorrow02
        7 -> leoTomorrow02
        8 -> virgoTomorrow02
        9 -> libraTomorrow02
        10 -> scorpioTomorrow02
        11 -> sagittariusTomorrow02
        else -> capricornTomorrow02
    }

}
