/*
 * Content-type provider that returns null for every index, so no item gets a content type.
 */
package uk.belrira.app.ui.chat

/** Supplies a content-type function that gives every item null. */
private fun <T> defaultContentType(): (T) -> Any? = { null }
