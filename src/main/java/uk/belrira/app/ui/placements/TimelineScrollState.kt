/*
 * Holds the timeline's horizontal pan in Compose state, so readers recompose when it changes. It
 * is exposed as a ScrollableState that keeps the offset between 0 and maxOffset.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf

/**
 * Shared horizontal pan state for the timeline, driven through [scrollable].
 */
internal class TimelineScrollState {
    private val offsetState = mutableFloatStateOf(0f)
    private val maxOffsetState = mutableFloatStateOf(0f)

    var offset: Float
        get() = offsetState.floatValue
        set(value) {
            offsetState.floatValue = value
        }

    /** Farthest the canvas can scroll. */
    var maxOffset: Float
        get() = maxOffsetState.floatValue
        set(value) {
            maxOffsetState.floatValue = value
        }

    val scrollable: ScrollableState = ScrollableState { delta ->
        val before = offset
        // Drag right moves the earlier part of the timeline into view, and vice versa, clamped to
        // the scrollable range.
        offset = (before - delta).coerceIn(0f, maxOf(0f, maxOffset))
        // Returns only the part of the delta actually used: at offset 10, a delta of 30 moves to 0
        // and consumes 10.
        before - offset
    }
}
