/*
 * Pairs the manager and kiosk instances of one computer; a group is visible when either of them is
 * online.
 */
package uk.belrira.app.core.api.services

import uk.belrira.app.core.contract.ProgramInstanceDTO

data class ProgramComputerGroup(
    val id: String,
    val computerName: String,
    val locationName: String?,
    val manager: ProgramInstanceDTO?,
    val kiosk: ProgramInstanceDTO?,
) {
    val isVisible: Boolean
        get() = manager?.online == true || kiosk?.online == true
}
