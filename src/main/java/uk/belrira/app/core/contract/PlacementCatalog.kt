/*
 * Holds the fixed option sets for placements and maps each stored code to its Slovenian display
 * label. Each list gives the allowed codes in display order, and the matching map gives their
 * labels. The helper functions at the end turn a code into its label, and any code without an
 * entry comes back unchanged.
 */
package uk.belrira.app.core.contract

object PlacementCatalog {
    /**
     * The list supplies the codes and their order, and the map supplies only the labels, so a code
     * added to one must also be added to the other.
     */
    val statuses = listOf("planned", "confirmed", "installed", "removed", "cancelled")
    val statusLabels = mapOf(
        "planned" to "Načrtovano",
        "confirmed" to "Potrjeno",
        "installed" to "Postavljeno",
        "removed" to "Razstavljeno",
        "cancelled" to "Odpovedano",
    )

    val contractKinds = listOf("none", "revenue_share", "fixed_rent", "mixed", "free")
    val contractKindLabels = mapOf(
        "none" to "Še ni določeno",
        "revenue_share" to "Delež od prometa",
        "fixed_rent" to "Fiksna najemnina",
        "mixed" to "Delež + fiksni znesek",
        "free" to "Brezplačno / ustni dogovor",
    )

    val contractStatuses = listOf("negotiating", "verbal", "signed", "not_needed")
    val contractStatusLabels = mapOf(
        "negotiating" to "V dogovarjanju",
        "verbal" to "Dogovorjeno ustno",
        "signed" to "Podpisana",
        "not_needed" to "Ni potrebna",
    )

    val countries = listOf("SL", "HR", "RS", "BA", "AT", "DE", "IT", "CZ", "SK", "HU", "ME", "MK")
    val countryLabels = mapOf(
        "SL" to "Slovenija",
        "HR" to "Hrvaška",
        "RS" to "Srbija",
        "BA" to "Bosna in Hercegovina",
        "AT" to "Avstrija",
        "DE" to "Nemčija",
        "IT" to "Italija",
        "CZ" to "Češka",
        "SK" to "Slovaška",
        "HU" to "Madžarska",
        "ME" to "Črna gora",
        "MK" to "Severna Makedonija",
    )

    val shareKinds = listOf("arranger", "location", "other")
    val shareKindLabels = mapOf(
        "arranger" to "Posrednik (kdo je zrihtal)",
        "location" to "Lokacija",
        "other" to "Drugo",
    )

    /**
     * Teams have no label map, so teamDayLabel prints the team code as it is.
     */
    val teams = listOf("A", "B")

    val teamTasks = listOf("setup", "teardown", "backdrop", "service")
    val teamTaskLabels = mapOf(
        "setup" to "Postavitev",
        "teardown" to "Razstavitev",
        "backdrop" to "Menjava ozadja",
        "service" to "Urejanje",
    )
    /**
     * Only "backdrop" differs from the full labels.
     */
    val teamTaskShortLabels = mapOf(
        "setup" to "Postavitev",
        "teardown" to "Razstavitev",
        "backdrop" to "Ozadje",
        "service" to "Urejanje",
    )

    /**
     * Each lookup falls back to the input, so status("archived") returns "archived".
     */
    fun status(s: String) = statusLabels[s] ?: s
    fun contractKind(s: String) = contractKindLabels[s] ?: s
    fun contractStatus(s: String) = contractStatusLabels[s] ?: s
    fun country(s: String) = countryLabels[s] ?: s
    fun shareKind(s: String) = shareKindLabels[s] ?: s
    fun teamTask(s: String) = teamTaskLabels[s] ?: s
    /**
     * Falls back in two steps: short label first, then full label, then the raw code.
     */
    fun teamTaskShort(s: String) = teamTaskShortLabels[s] ?: teamTask(s)
    /**
     * For task "setup" and team "A", this gives "Postavitev · ekipa A".
     */
    fun teamDayLabel(d: PlacementTeamDayDTO) = "${teamTask(d.task)} · ekipa ${d.team}"
}
