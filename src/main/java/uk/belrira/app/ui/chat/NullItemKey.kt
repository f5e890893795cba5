/*
 * Key function that ignores its item and always returns null.
 */
package uk.belrira.app.ui.chat

private val nullItemKey: (Any?) -> Any? = { null }
