/*
 * Orders boxes by ascending serial number via compareValues, which places null before any value.
 */
package uk.belrira.app.core.api.services

import uk.belrira.app.core.contract.BoxDTO

class PlacementsSpecialBoxComparator : Comparator<BoxDTO> {
    override fun compare(a: BoxDTO, b: BoxDTO): Int = compareValues(a.serialNumber, b.serialNumber)
}
