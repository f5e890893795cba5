/*
 * Holds the setup, operating and teardown date ranges as unvalidated, mutable strings.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * kotlinx serialization requires all six fields, since none has a default.
 */
@Serializable
data class PlacementDates(
    var setupFrom: String,
    var setupTo: String,
    var operatingFrom: String,
    var operatingTo: String,
    var teardownFrom: String,
    var teardownTo: String,
)
