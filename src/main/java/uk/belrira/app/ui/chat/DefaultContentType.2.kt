/*
 * Supplies a content-type function that gives every item null.
 */
package uk.belrira.app.ui.chat

private fun <T> defaultContentType(): (T) -> Any? = { null }
