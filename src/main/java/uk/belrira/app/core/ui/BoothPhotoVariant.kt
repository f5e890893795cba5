/*
 * Selects whether a booth photo is shown as its thumbnail or full image.
 */
package uk.belrira.app.core.ui

enum class BoothPhotoVariant {
    THUMBNAIL,
    FULL,
}
