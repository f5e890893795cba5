/*
 * Groups one placement with its optional setup, operating, teardown and whole-span integer ranges.
 */
package uk.belrira.app.ui.placements

import kotlin.ranges.IntRange

import uk.belrira.app.core.contract.PlacementDTO

internal class PlacementSpans(
    val placement: PlacementDTO,
    val setup: IntRange?,
    val operating: IntRange?,
    val teardown: IntRange?,
    val whole: IntRange?,
)
