/*
 * Turns a program instance row into display strings for its app name and its version.
 */
package uk.belrira.app.core.ui

import uk.belrira.app.core.contract.ProgramInstanceDTO

/** Prikazne oznake in verzijski string programov (Kiosk App / Manager App) za UI. */
object ProgramLabels {
    /**
     * Anything but exactly "manager", including unknown values, is labelled Kiosk App.
     */
    fun programLabel(program: String): String = if (program == "manager") "Manager App" else "Kiosk App"

    /**
     * Pravilo:
     * - online → verzija, če je znana, sicer "neznano"
     * - offline + kiosk + kiosk ni nameščen → "ni nameščen"
     * - sicer → zadnja znana verzija ali "neznano"
     */
    fun versionLabel(row: ProgramInstanceDTO): String = when {
        row.online -> row.currentVersion ?: "neznano"
        // Reached only when offline; every other case shows the version or "neznano".
        row.program == "kiosk" && !row.installed -> "ni name\u0161\u010den"
        else -> row.currentVersion ?: "neznano"
    }
}
