/*
 * A stateless function that ignores its argument and returns null.
 */
package uk.belrira.app.ui.chat

/** Default content type for the thread list's items: always null. */
private val defaultItemKey: (Any?) -> Any? = { null }
