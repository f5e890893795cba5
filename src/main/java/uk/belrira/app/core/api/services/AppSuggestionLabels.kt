/*
 * Turns raw suggestion status codes and screen keys into Slovenian display text, and passes
 * unknown values through unchanged instead of failing.
 */
package uk.belrira.app.core.api.services

/** Slovenski prikazi predlogov. */
object AppSuggestionLabels {
    fun status(status: String): String = when (status) {
        "open" -> "Nov"
        "accepted" -> "Sprejet"
        "in_progress" -> "V delu"
        "done" -> "Narejen"
        "rejected" -> "Zavrnjen"
        else -> status
    }

    /**
     * Only done and rejected count as closed, so every other status, including unknown ones, is
     * treated as open.
     */
    fun isClosed(status: String): Boolean = status == "done" || status == "rejected"

    /** Iz ključa oblike `zaslon:podrobnost` oblikuj "Zaslon · podrobnost" (podrobnost le, če ni prazna). */
    fun screen(screen: String): String {
        // limit = 2 keeps any later colons in the detail, so "lokacija:Bled:2" gives "Lokacija ·
        // Bled:2".
        val parts = screen.split(":", limit = 2)

        val titles = mapOf(
            "lokacije" to "Lokacije",
            "lokacija" to "Lokacija",
            "tiskalniki" to "Tiskalniki",
            "kamere" to "Kamere",
            "klepet" to "Klepet",
            "analiza" to "Analiza",
            "uporabniki" to "Uporabniki",
            "narocila" to "Naročila tiska",
            "plosca" to "Plošča",
            "aplikacija" to "Aplikacija",
        )

        // An unknown prefix is shown raw. An empty key splits into one empty part, which falls
        // back to "Aplikacija".
        val center = titles[parts.firstOrNull() ?: ""] ?: parts.firstOrNull().orEmpty().ifEmpty { "Aplikacija" }

        val detail = parts.getOrNull(1).orEmpty()

        return if (detail.isEmpty()) center else "$center · $detail"
    }
}
