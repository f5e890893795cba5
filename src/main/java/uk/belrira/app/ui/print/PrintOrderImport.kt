/*
 * Hands the picked photo URIs to the order store to import.
 */
package uk.belrira.app.ui.print

import android.net.Uri
import uk.belrira.app.core.print.PrintOrderStore

/** Imports the photos the user picked. */
internal suspend fun importPickedUris(store: PrintOrderStore, uris: List<Uri>) {
    store.importUris(uris)
}
