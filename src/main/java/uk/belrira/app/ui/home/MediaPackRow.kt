/*
 * Pairs a media pack with a boolean nested flag.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.contract.MediaPackDTO

internal class MediaPackRow(val pack: MediaPackDTO, val nested: Boolean)
