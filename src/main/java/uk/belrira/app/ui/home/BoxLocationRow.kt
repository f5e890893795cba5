/*
 * Builds the boxes-and-locations table model and its search. merge pairs each location with the
 * box its boxId points at and adds a row for every box that no location claimed. It then sorts the
 * rows with Slovenian collation and natural number order. search filters and re-ranks those rows
 * by a diacritic-folded query through matchScore. fold, the collator and naturalCompare are shared
 * by both paths.
 */
package uk.belrira.app.ui.home

import java.text.Collator
import java.text.Normalizer
import java.util.Locale
import uk.belrira.app.core.contract.BoxDTO
import uk.belrira.app.core.contract.LocationDTO

/**
 * One row of the boxes-locations relationship table.
 *
 * Two populations are merged:
 *   - rows WITH a location (one per location, with its box when known),
 *   - rows WITHOUT a location (boxes not assigned to any location).
 *
 * Either [box] or [location] may be null, but never both — see [merge].
 */
data class BoxLocationRow(
    /** Key for Compose lists, e.g. "location:<id>" / "box:<id>". */
    val id: String,
    val box: BoxDTO?,
    val location: LocationDTO?,
) {
    companion object {

        /**
         * Builds the merged, sorted row model.
         *
         * 1. Rows WITH a location: one row per location; the box is found by
         *    `location.boxId == box.id` (first box with that id), or null when
         *    no box matches.
         * 2. Boxes WITHOUT a matching location -> `location == null`.
         * 3. Sort: named rows first (by location name, Slovenian collation),
         *    then by box.serialNumber with natural number ordering.
         */
        fun merge(boxes: List<BoxDTO>, locations: List<LocationDTO>): List<BoxLocationRow> {
            // distinctBy keeps the first box for each id, so a location pointing at a duplicated
            // id gets that first box.
            val boxesById = boxes.distinctBy { it.id }.associateBy { it.id }

            // Locations whose boxId doesn't match a known box keep a null box.
            val locationRows = locations.map { location ->
                val box = location.boxId?.let { boxesById[it] }
                BoxLocationRow(
                    id = "location:${location.id}",
                    box = box,
                    location = location,
                )
            }

            // Rows WITHOUT a location: boxes not matched by any location row.
            val matchedBoxIds = locationRows.mapNotNull { it.box?.id }.toHashSet()
            // A box claimed by several locations appears in each of their rows and gets no row of
            // its own.
            val boxOnlyRows = boxes
                .filter { it.id !in matchedBoxIds }
                .map { box -> BoxLocationRow(id = "box:${box.id}", box = box, location = null) }

            // Rows with a location sort by name and then by serial. Rows without one sort after
            // them by serial alone, and a missing serial compares as the empty string.
            return (locationRows + boxOnlyRows).sortedWith { lhs, rhs ->
                val lhsName = lhs.location
                val rhsName = rhs.location
                when {
                    lhsName != null && rhsName != null -> {
                        val byName = collator.compare(lhsName.name, rhsName.name)
                        // Equal names fall back to the box serial; for example, two "Depot" rows
                        // with serials B2 and B10 order B2 first.
                        if (byName != 0) byName else naturalCompare(lhs.box?.serialNumber ?: "", rhs.box?.serialNumber ?: "")
                    }
                    // Named rows first; boxes without a location sink to the
                    // bottom.
                    lhsName == null && rhsName != null -> 1
                    rhsName == null && lhsName != null -> -1
                    else -> naturalCompare(lhs.box?.serialNumber ?: "", rhs.box?.serialNumber ?: "")
                }
            }
        }

        /**
         * Loose, diacritic-insensitive match + ranking for one row. Returns a
         * score (higher = better) or `null` when the row should be filtered
         * out entirely. Ranking only influences ordering in the filtered list.
         *
         *   - location name STARTS with query  -> 40 (top)
         *   - location name contains query as a word PREFIX -> 30
         *   - location name contains query at all -> 20
         *   - box serialNumber STARTS with query -> 15
         *   - any other field (serialNumber/modelName/country) contains -> 10
         */
        fun matchScore(row: BoxLocationRow, query: String): Int? {
            // query must already be folded; search does this, and direct callers have to do it as
            // well.
            val loc = fold(row.location?.name.orEmpty())
            if (loc.isNotEmpty()) {
                when {
                    loc.startsWith(query) -> return 40
                    // Words are split on single spaces; for example, the name "Stara Ljubljana"
                    // with the query "lju" scores 30.
                    loc.split(" ").any { it.startsWith(query) } -> return 30
                    loc.contains(query) -> return 20
                }
            }
            // Reached only when the location name is empty or did not match, and an empty serial
            // is skipped here.
            if (fold(row.box?.serialNumber.orEmpty()).let { it.isNotEmpty() && it.startsWith(query) }) return 15
            val other = listOfNotNull(
                row.box?.serialNumber,
                row.box?.modelName,
                row.location?.country,
            ).joinToString(" ") { fold(it) }
            // The fields are joined with spaces and compared as one string, so a query can match
            // text that spans two fields.
            if (other.contains(query)) return 10
            return null
        }

        /**
         * Filters and ranks [rows] by the loose [searchText]. A blank query
         * returns [rows] unchanged.
         */
        fun search(rows: List<BoxLocationRow>, searchText: String): List<BoxLocationRow> {
            val query = fold(searchText.trim())
            // A blank or whitespace-only query returns the same list, keeping merge's order.
            if (query.isEmpty()) return rows
            return rows
                .mapNotNull { row -> matchScore(row, query)?.let { row to it } }
                .sortedWith { lhs, rhs ->
                    if (lhs.second != rhs.second) {
                        // Higher scores come first, and since the scores are small the subtraction
                        // cannot overflow.
                        rhs.second - lhs.second
                    } else {
                        // Ties fall back to the location name, or else the serial, under the same
                        // collator.
                        collator.compare(sortName(lhs.first), sortName(rhs.first))
                    }
                }
                .map { it.first }
        }

        /**
         * Compares under Slovenian rules and is shared by merge, search and the text parts in
         * naturalCompare.
         */
        private val collator: Collator = Collator.getInstance(Locale("sl"))

        fun sortName(row: BoxLocationRow): String = row.location?.name ?: row.box?.serialNumber ?: ""

        fun fold(value: String): String {
            // NFD splits accented letters into a base letter plus combining marks, which the regex
            // then removes; for example, "Čačak" folds to "cacak".
            val decomposed = Normalizer.normalize(value, Normalizer.Form.NFD)
            return decomposed.replace(Regex("\\p{M}+"), "").lowercase(Locale("sl"))
        }

        private fun naturalCompare(lhs: String, rhs: String): Int {
            // Splits the string into alternating runs of digits and non-digits, for example "B10a"
            // into B, 10 and a.
            val tokens = Regex("\\d+|\\D+")
            val lhsParts = tokens.findAll(lhs).map { it.value }.toList()
            val rhsParts = tokens.findAll(rhs).map { it.value }.toList()
            for (index in 0 until minOf(lhsParts.size, rhsParts.size)) {
                val a = lhsParts[index]
                val b = rhsParts[index]
                val result = if (a[0].isDigit() && b[0].isDigit()) {
                    // Digit runs compare as BigInteger so long serials cannot overflow. "2" sorts
                    // before "10", and "007" equals "7".
                    val (aNumber, bNumber) = a.toBigIntegerOrNull() to b.toBigIntegerOrNull()
                    if (aNumber != null && bNumber != null) aNumber.compareTo(bNumber) else a.compareTo(b)
                } else {
                    collator.compare(a, b)
                }
                if (result != 0) return result
            }
            // When every shared part is equal, the shorter token list sorts first; for example,
            // "A1" comes before "A1b".
            return lhsParts.size - rhsParts.size
        }
    }
}
