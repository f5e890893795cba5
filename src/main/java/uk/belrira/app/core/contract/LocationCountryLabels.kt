/*
 * Maps country codes to display text; each function trims and upper-cases its input first, so " hr
 * " matches "HR".
 */
package uk.belrira.app.core.contract

/** Human-facing Slovenian labels for country codes. */
object LocationCountryLabels {
    /**
     * Blank input or the unknown marker gives "Neznano"; unlisted codes return the normalised code
     * itself.
     */
    fun label(country: String): String = when (country.trim().uppercase()) {
        "SL" -> "Slovenija"
        "RS" -> "Srbija"
        "HR" -> "Hrvaška"
        "BA" -> "Bosna in Hercegovina"
        "__UNKNOWN__", "" -> "Neznano"
        else -> country.trim().uppercase()
    }

    /**
     * Uses the same fallbacks as label, but returns "?" for blank or unknown input.
     */
    fun shortLabel(country: String): String = when (country.trim().uppercase()) {
        "SL" -> "SLO"
        "RS" -> "SRB"
        "HR" -> "HR"
        "BA" -> "BiH"
        "__UNKNOWN__", "" -> "?"
        else -> country.trim().uppercase()
    }

    /**
     * Unlisted, blank or unknown codes yield an empty string.
     */
    fun flag(country: String): String = when (country.trim().uppercase()) {
        "SL" -> "🇸🇮"
        "RS" -> "🇷🇸"
        "HR" -> "🇭🇷"
        "BA" -> "🇧🇦"
        else -> ""
    }
}
