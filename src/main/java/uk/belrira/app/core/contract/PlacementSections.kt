/*
 * Holds the fixed section keys, their display labels and the rule that picks a default section,
 * with label and resolve both reading these collections.
 */
package uk.belrira.app.core.contract

/**
 * The user-facing "what I do at this event" sections and their labels.
 */
object PlacementSections {
    val all: List<String> =
        listOf("setup", "teardown", "backdrop", "unchanged", "closed")

    val labels: Map<String, String> = mapOf(
        "setup" to "Postavljamo",
        "teardown" to "Pospravljamo",
        "backdrop" to "Menjamo ozadje",
        "unchanged" to "Ne spreminjamo nič",
        "closed" to "Ne dela več",
    )

    /**
     * Unknown keys come back unchanged, so label("foo") returns "foo".
     */
    fun label(s: String): String = labels[s] ?: s

    /** Short note on which locations a section holds; unknown keys give an empty string. */
    fun hint(s: String): String = when (s) {
        "setup" -> "enkratni dogodki"
        "teardown" -> "ročno izbrane"
        "backdrop" -> "celoletne, ozadje za menjavo"
        "unchanged" -> "celoletne, ozadje ostane"
        "closed" -> "ročno izbrane"
        else -> ""
    }

    /**
     * Default section: the manual one if it is known, else one-time→setup or
     * year-round→backdrop-or-unchanged depending on whether the backdrop
     * needs changing.
     */
    fun resolve(manual: String?, yearRound: Boolean, backdropChangeNeeded: Boolean): String {
        // An unrecognised manual value such as "foo" is ignored and the year-round rule decides
        // instead.
        if (manual != null && manual in all) return manual
        return if (!yearRound) "setup"
        else if (backdropChangeNeeded) "backdrop"
        else "unchanged"
    }
}
