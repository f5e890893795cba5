/*
 * Orders kiosk flow revisions by revision, highest first.
 */
package uk.belrira.app.core.api.services

import java.util.Comparator

import uk.belrira.app.core.contract.KioskFlowRevisionDTO

internal class KioskFlowRevisionDescendingComparator : Comparator<KioskFlowRevisionDTO> {
    override fun compare(first: KioskFlowRevisionDTO, second: KioskFlowRevisionDTO): Int =
        compareValues(second.revision, first.revision)
}
