/*
 * Supplies a key function that returns null for every conversation item, so no item gets an
 * explicit key.
 */
package uk.belrira.app.ui.assistant

private val conversationItemsDefaultKey: (Any) -> Any? = { null }
