/*
 * Maps setting group keys and camera temperature status codes to fixed Slovenian labels, with
 * unknown input falling back to a catch-all label.
 */
package uk.belrira.app.core.contract

/**
 * Setting groups and their Slovenian labels.
 */
object CameraSettingsCatalog {
    val groups: List<String> = listOf("exposure", "image", "focus", "other")

    fun groupLabel(group: String): String = when (group) {
        "exposure" -> "Ekspozicija"
        "image" -> "Slika"
        "focus" -> "Ostrenje"
        else -> "Ostalo"
    }

    /**
     * A null status or a code outside 0 to 5 gets the unknown label.
     */
    fun temperatureLabel(status: Int?): String = when (status) {
        0 -> "Normalno"
        1 -> "Opozorilo"
        2 -> "Znižan FPS (vroče)"
        3 -> "Live view onemogočen (vroče)"
        4 -> "Sprožitev onemogočena (vroče)"
        5 -> "Opozorilo o kakovosti"
        else -> "Neznano"
    }
}
