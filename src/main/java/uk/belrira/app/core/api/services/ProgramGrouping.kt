/*
 * Turns a flat list of program instances into one group per computer name, taking the first
 * "manager" and the first "kiosk" row of each. The location comes from the manager, or else from
 * the kiosk. Groups with neither instance online are dropped, and the rest are sorted by computer
 * name ignoring case.
 */
package uk.belrira.app.core.api.services

import uk.belrira.app.core.contract.ProgramInstanceDTO

object ProgramGrouping {
    fun groups(programs: List<ProgramInstanceDTO>): List<ProgramComputerGroup> =
        programs.groupBy { it.computerName }
            .map { (computerName, rows) ->
                val manager = rows.firstOrNull { it.program == "manager" }
                val kiosk = rows.firstOrNull { it.program == "kiosk" }
                ProgramComputerGroup(
                    id = computerName,
                    computerName = computerName,
                    locationName = manager?.locationName ?: kiosk?.locationName,
                    manager = manager,
                    kiosk = kiosk,
                )
            }
            .filter { it.isVisible }
            .sortedBy { it.computerName.lowercase() }
}
