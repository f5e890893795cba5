/*
 * Opens a URL in the app that handles it (browser, PDF viewer ...); a failure to start one is
 * dropped, as in the other external links of the app.
 */
package uk.belrira.app.ui.placements

import android.content.Context
import android.content.Intent
import android.net.Uri

internal fun openExternal(context: Context, url: String) {
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
}
