/*
 * Orders boxes by serial number, ascending, using natural ordering through compareValues.
 */
package uk.belrira.app.core.api.services

import java.util.Comparator

import uk.belrira.app.core.contract.BoxDTO

internal class BoxSerialNumberComparator : Comparator<BoxDTO> {
    override fun compare(first: BoxDTO, second: BoxDTO): Int =
        compareValues(first.serialNumber, second.serialNumber)
}
