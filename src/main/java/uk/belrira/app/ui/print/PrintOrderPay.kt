/*
 * Passes the order held by a Done phase to the store for payment; any other phase fails the cast.
 */
package uk.belrira.app.ui.print

import uk.belrira.app.core.print.PrintOrderStore

/** Starts payment for the order of a finished phase. */
internal suspend fun payPhaseOrder(store: PrintOrderStore, phase: PrintOrderStore.Phase) {
    store.pay((phase as PrintOrderStore.Phase.Done).order)
}
