/*
 * Shows a list of booth photos in a fullscreen dialog where each page can be zoomed, panned or
 * dragged down to close. PhotoViewerDialog owns the pager state, the chrome toggle and a shared
 * drag progress value. Each ZoomablePhoto keeps its own scale, offset and vertical drag state,
 * keyed on the photo id. It reports drag progress upward through a callback, so the dialog can
 * fade the backdrop and hide the chrome. Release decides dismissal, and the progress is reset to
 * zero after every drag.
 */
package uk.belrira.app.core.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import uk.belrira.app.core.contract.LocationRecentBoothPhotoDTO
import kotlin.math.abs

// Fullscreen dark viewer over a list of photos.
//
// Three layers:
//   * backdrop - fades as the user drags a photo vertically, hinting at the
//     drag-to-dismiss interaction,
//   * pager - `HorizontalPager` for left/right swipe between photos,
//   * chrome - top and bottom overlays, hidden while a drag is in progress.
//
// Each photo page handles taps in one pointer input and pinch/pan/vertical
// drag-to-dismiss in a second, `awaitEachGesture`-based one.

/**
 * Full-screen dark lightbox over [photos], opening on [photoId] (or the first photo
 * when it isn't found). [onDismiss] fires on close or a completed drag-to-dismiss, and
 * right away when [photos] is empty. [caption] overrides the bottom caption line.
 * [onPageChanged] is told about the photo on the current page.
 */
@Composable
fun PhotoViewerDialog(
    photos: List<LocationRecentBoothPhotoDTO>,
    photoId: String?,
    onDismiss: () -> Unit,
    caption: (@Composable (LocationRecentBoothPhotoDTO) -> Unit)? = null,
    onPageChanged: (LocationRecentBoothPhotoDTO) -> Unit = {},
) {
    // With no photos there is no page to open, so the dismiss callback runs during composition and
    // nothing is drawn.
    if (photos.isEmpty()) {
        onDismiss()
        return
    }
    // indexOfFirst returns -1 for an unknown or null id, which coerceAtLeast turns into page 0.
    val initialIndex = photos.indexOfFirst { it.id == photoId }.coerceAtLeast(0)
    val pagerState = rememberPagerState(initialPage = initialIndex) { photos.size }
    var chromeVisible by remember { mutableStateOf(true) }
    // Drag-down-to-dismiss progress, 0f (idle) to 1f (dragged fully away), lifted up
    // from whichever photo is currently being dragged so the backdrop can fade in
    // lockstep with the image translating downward.
    var dragProgress by remember { mutableFloatStateOf(0f) }
    // Maps drag progress onto the backdrop, from fully opaque at 0 down to 0.3 at 1; a progress of
    // 0.5 gives 1 - 0.35 = 0.65.
    val backdropAlpha by animateFloatAsState(
        targetValue = 1f - dragProgress * 0.7f,
        label = "backdrop",
    )

    // Keyed on the pager state, so one collector lives for the whole dialog; snapshotFlow emits
    // the starting page first and then each later page change, read against the latest list and
    // callback.
    val currentPhotos by rememberUpdatedState(photos)
    val currentOnPageChanged by rememberUpdatedState(onPageChanged)
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }
            .collect { page -> currentOnPageChanged(currentPhotos[page]) }
    }

    // Turning off the platform default width and system-window fitting lets the dialog cover the
    // whole screen, including behind the system bars.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = backdropAlpha))) {
            // beyondViewportPageCount = 1 keeps one neighbouring page composed on each side, so a
            // swipe reveals a page that is already laid out.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                beyondViewportPageCount = 1,
                pageSpacing = 20.dp,
            ) { page ->
                ZoomablePhoto(
                    photo = photos[page],
                    onTap = { chromeVisible = !chromeVisible },
                    onDragProgress = { dragProgress = it },
                    onDismiss = onDismiss,
                )
            }

            // Chrome also hides as soon as drag progress reaches 0.05; on a 2000px screen that is
            // a 100px drag.
            AnimatedVisibility(
                visible = chromeVisible && dragProgress < 0.05f,
                enter = fadeIn(),
                exit = fadeOut(),
                modifier = Modifier.align(Alignment.TopStart),
            ) {
                TopChrome(onDismiss = onDismiss, pagerState = pagerState, photos = photos)
            }
            AnimatedVisibility(
                visible = chromeVisible && dragProgress < 0.05f,
                enter = fadeIn(),
                exit = fadeOut(),
                modifier = Modifier.align(Alignment.BottomStart),
            ) {
                BottomChrome(photos = photos, pagerState = pagerState, caption = caption)
            }
        }
    }
}

/**
 * One pageable photo: owns its own [graphicsLayer] zoom/pan/vertical-drag-dismiss
 * gesture.
 */
@Composable
fun ZoomablePhoto(
    photo: LocationRecentBoothPhotoDTO,
    onTap: () -> Unit,
    onDragProgress: (Float) -> Unit,
    onDismiss: () -> Unit,
) {
    // Keying the state on photo.id resets zoom, pan and drag whenever this page slot shows a
    // different photo.
    var scale by remember(photo.id) { mutableFloatStateOf(1f) }
    var offset by remember(photo.id) { mutableStateOf(Offset.Zero) }
    var dragY by remember(photo.id) { mutableFloatStateOf(0f) }
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Screen size in pixels bounds panning in clampOffset and turns drag distance into progress.
    val screenHeightPx = with(density) { configuration.screenHeightDp.dp.toPx() }
    val screenWidthPx = with(density) { configuration.screenWidthDp.dp.toPx() }

    val gestureModifier = Modifier.fillMaxSize()
        .pointerInput(photo.id) {
            detectTapGestures(
                onDoubleTap = {
                    if (scale > 1f) {
                        scale = 1f
                        offset = Offset.Zero
                    } else {
                        scale = 2f
                        // Zooming to 2x keeps the current offset but pulls it back within the new
                        // pan limits.
                        offset = clampOffset(screenWidthPx, screenHeightPx, offset, scale)
                    }
                },
                onTap = { onTap() },
            )
        }
        .pointerInput(photo.id) {
            awaitEachGesture {
                // requireUnconsumed = false lets this gesture start even when another handler has
                // already consumed the down event.
                awaitFirstDown(requireUnconsumed = false)
                var touchSlop = viewConfiguration.touchSlop
                var pan = Offset.Zero
                var zoom = 1f
                var pastTouchSlop = false

                do {
                    val event = awaitPointerEvent()
                    // If any change was consumed elsewhere, the gesture is abandoned and this
                    // photo takes no action.
                    val canceled = event.changes.any { it.isConsumed }
                    if (canceled) break

                    val zoomChange = event.calculateZoom()
                    val panChange = event.calculatePan()

                    // Until slop is passed, zoom and pan are only accumulated; any zoom at all, or
                    // more pan than touchSlop, commits the gesture.
                    if (!pastTouchSlop) {
                        zoom *= zoomChange
                        pan += panChange
                        val panMotion = pan.getDistance()
                        val passedSlop = zoom != 1f || panMotion > touchSlop
                        if (passedSlop) {
                            pastTouchSlop = true
                            touchSlop = 0f
                        }
                    }

                    if (pastTouchSlop) {
                        val pointerCount = event.changes.size
                        // Multi-touch, an already zoomed image or a zoom change routes to
                        // zoom/pan; scale is capped at 4, so 3.5 × 1.5 = 5.25 becomes 4.
                        if (pointerCount > 1 || scale > 1f || zoomChange != 1f) {
                            scale = (scale * zoomChange).coerceIn(1f, 4f)
                            if (scale > 1f) {
                                offset = clampOffset(screenWidthPx, screenHeightPx, offset + panChange, scale)
                            } else {
                                // Back at 1x there is nothing to pan, so the offset snaps to the
                                // centre.
                                offset = Offset.Zero
                            }
                            // Consuming these changes keeps the pager from paging while the user
                            // zooms or pans.
                            event.changes.forEach { it.consume() }
                        } else if (dragY != 0f || abs(panChange.y) > abs(panChange.x)) {
                            // Vertical-only drag-to-dismiss at 1x. Horizontal motion is
                            // left to the `HorizontalPager` underneath for paging.
                            dragY += panChange.y
                            // Progress is the drag distance in either direction over the screen
                            // height; a 500px drag on a 2000px screen reports 0.25.
                            onDragProgress((abs(dragY) / screenHeightPx).coerceIn(0f, 1f))
                            // Once a vertical drag has started, every later move is consumed, even
                            // a mostly horizontal one, so the pager stays put until release.
                            event.changes.forEach { it.consume() }
                        }
                    }
                } while (!canceled && event.changes.any { it.pressed })

                // On release only a downward drag past a quarter of the screen height dismisses
                // (over 500px on a 2000px screen); upward drags never do. Either way, dragY and
                // progress return to zero so the image, backdrop and chrome restore.
                if (dragY != 0f) {
                    val shouldDismiss = dragY > screenHeightPx * 0.25f
                    if (shouldDismiss) onDismiss()
                    dragY = 0f
                    onDragProgress(0f)
                }
            }
        }

    Box(modifier = gestureModifier, contentAlignment = Alignment.Center) {
        BoothPhotoImage(
            photo = photo,
            modifier = Modifier.fillMaxSize().graphicsLayer {
                // A downward drag shrinks the image by up to 25%: 60px gives 0.9, and 150px or
                // more gives 0.75. Upward drags clamp to 0 and keep full size.
                val dragScale = 1f - (dragY / 600f).coerceIn(0f, 0.25f)
                scaleX = scale * dragScale
                scaleY = scale * dragScale
                translationX = offset.x
                // Adding dragY to the pan offset makes the image follow the finger vertically
                // during drag-to-dismiss.
                translationY = offset.y + dragY
            },
            variant = BoothPhotoVariant.FULL,
            scale = ContentScale.Fit,
            true,
        )
    }
}

// Keeps the zoomed image from being panned past its own edges.
internal fun clampOffset(
    screenWidthPx: Float,
    screenHeightPx: Float,
    proposed: Offset,
    scale: Float,
): Offset {
    // Half of the extra scaled size is the allowed pan; with width 1000 and scale 2, maxX is
    // 500, so a proposed x of 700 becomes 500. At scale 1 both limits are 0.
    val maxX = (screenWidthPx * (scale - 1f)) / 2f
    val maxY = (screenHeightPx * (scale - 1f)) / 2f
    return Offset(
        proposed.x.coerceIn(-maxX, maxX),
        proposed.y.coerceIn(-maxY, maxY),
    )
}
