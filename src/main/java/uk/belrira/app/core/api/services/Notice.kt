/*
 * Id defaults to System.nanoTime, keeping otherwise identical notices usually distinct.
 */
package uk.belrira.app.core.api.services

data class Notice(val text: String, val isError: Boolean, val id: Long = System.nanoTime())
