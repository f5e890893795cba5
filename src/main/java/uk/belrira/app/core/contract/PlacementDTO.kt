/*
 * Carries one placement between layers in serialized form: venue and contact details, who arranged
 * it, revenue shares, contract terms, design and box references, status, and six date strings for
 * setup, operating and teardown. Computed properties regroup the dates and turn missing lists into
 * empty ones, so callers need no null checks.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from decoded input, while id, name, country, status and the
 * six dates must be present.
 */
@Serializable
data class PlacementDTO(
    val id: String,
    val name: String,
    val city: String? = null,
    val address: String? = null,
    val country: String,
    val contactName: String? = null,
    val contactPhone: String? = null,
    val contactEmail: String? = null,
    val locationId: String? = null,
    val locationName: String? = null,
    val arrangedByUserId: String? = null,
    val arrangedByName: String? = null,
    val shares: List<PlacementShare>? = null,
    val contractKind: String = "none",
    val contractStatus: String = "negotiating",
    val fixedMonthlyEurCents: Int? = null,
    val contractNote: String? = null,
    val designName: String? = null,
    val designOblakFolderId: String? = null,
    val designOblakPath: String? = null,
    val boxId: String? = null,
    val boxSerialNumber: String? = null,
    val boxModelName: String? = null,
    val status: String,
    val notes: String? = null,
    val createdByName: String? = null,
    val createdAt: String = "",
    val updatedAt: String = "",
    val conflicts: List<PlacementConflictRef>? = null,
    val warnings: List<PlacementWarning>? = null,
    val setupFrom: String,
    val setupTo: String,
    val operatingFrom: String,
    val operatingTo: String,
    val teardownFrom: String,
    val teardownTo: String,
) {
    /**
     * Built anew on each access from the six flat fields, and it has no backing field, so it never
     * appears in the serialized form.
     */
    val dates: PlacementDates
        get() = PlacementDates(
            setupFrom = setupFrom,
            setupTo = setupTo,
            operatingFrom = operatingFrom,
            operatingTo = operatingTo,
            teardownFrom = teardownFrom,
            teardownTo = teardownTo,
        )

    /** A placement is active unless it is cancelled or removed. */
    val isActive: Boolean get() = status != "cancelled" && status != "removed"

    /**
     * A null field and an empty list read the same here and in the two getters below, so callers
     * cannot tell them apart.
     */
    val conflictList: List<PlacementConflictRef> get() = conflicts ?: emptyList()
    val warningList: List<PlacementWarning> get() = warnings ?: emptyList()
    val shareList: List<PlacementShare> get() = shares ?: emptyList()
}
