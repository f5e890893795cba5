/*
 * Maps role codes to Slovenian display names.
 */
package uk.belrira.app.core.ui

/** Prikazne slovenske oznake uporabniških vlog; neznana vloga ostane nespremenjena. */
object RoleLabels {
    /**
     * Matching is exact and case-sensitive, so "Admin" is returned unchanged.
     */
    fun label(role: String): String = when (role) {
        "designer" -> "Oblikovalec"
        "location_manager" -> "Upravitelj lokacije"
        "caretaker" -> "Skrbnik"
        "admin" -> "Administrator"
        "customer" -> "Stranka"
        else -> role
    }
}
