/*
 * Orders plans by ascending from value through compareValues, where a null sorts before anything.
 */
package uk.belrira.app.core.api.services

import uk.belrira.app.core.contract.PlacementPlanDTO

class PlacementsUpcomingPlanComparator : Comparator<PlacementPlanDTO> {
    override fun compare(a: PlacementPlanDTO, b: PlacementPlanDTO): Int = compareValues(a.from, b.from)
}
