/*
 * Supplies a key function that returns null for every message item, so no item gets an explicit
 * key.
 */
package uk.belrira.app.ui.assistant

private val messageItemsDefaultKey: (Any) -> Any? = { null }
