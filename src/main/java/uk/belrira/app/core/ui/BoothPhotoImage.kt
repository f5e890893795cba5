/*
 * Renders remote images with Coil, showing a spinner while loading and a fallback when loading
 * fails. BoothPhotoImage gets its URL and cache key from BoothPhotoLinks for the chosen variant.
 * It builds one ImageRequest per key, URL and retry count. A failed load can ask the cache for
 * fresh links when the URL has expired, and a tap on the error view rebuilds the request.
 * RemoteImage is the plain form: it has no custom keys and no retry.
 */
package uk.belrira.app.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BrokenImage
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.contract.LocationRecentBoothPhotoDTO

@Composable
fun BoothPhotoImage(
    photo: LocationRecentBoothPhotoDTO,
    modifier: Modifier = Modifier,
    variant: BoothPhotoVariant = BoothPhotoVariant.THUMBNAIL,
    scale: ContentScale = ContentScale.Crop,
    onDark: Boolean = false
) {
    val context = LocalContext.current
    val cache = LocalAppContainer.current.cache
    // Bumped on retry so the request is rebuilt
    var refreshAttempt by remember { mutableIntStateOf(0) }
    // The key depends only on the photo and variant, not the URL. So cached bytes are still found
    // when the URL for the same photo changes.
    val cacheKey = BoothPhotoLinks.cacheKey(photo, variant)
    val url = BoothPhotoLinks.url(photo, variant)
    // The request is remembered against these three keys. A new URL, a new photo or variant, or a
    // retry tap (0 → 1) each yields a new ImageRequest, which makes SubcomposeAsyncImage run the
    // load again.
    val request = remember(cacheKey, url, refreshAttempt) {
        ImageRequest.Builder(context)
            .data(url)
            .diskCacheKey(cacheKey)
            .memoryCacheKey(cacheKey)
            .placeholderMemoryCacheKey(
                if (variant == BoothPhotoVariant.FULL) {
                    BoothPhotoLinks.cacheKey(photo, BoothPhotoVariant.THUMBNAIL)
                } else {
                    null
                }
            )
            .crossfade(variant == BoothPhotoVariant.THUMBNAIL)
            .build()
    }
    SubcomposeAsyncImage(
        model = request,
        contentDescription = photo.fileName,
        modifier = modifier,
        contentScale = scale,
        loading = {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(
                        if (onDark) Color.Transparent else MaterialTheme.colorScheme.surfaceContainerHighest
                    ),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    color = if (onDark) Color.White else MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(8.dp)
                )
            }
        },
        error = {
            if (BoothPhotoLinks.isExpired(url)) {
                BoothPhotoLinks.requestFreshLinks(cache)
            }
            Column(
                Modifier
                    .fillMaxSize()
                    .background(
                        if (onDark) Color.Transparent else MaterialTheme.colorScheme.surfaceContainerHighest
                    )
                    .clickable { refreshAttempt += 1 }
                    .padding(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Icon(
                    Icons.Default.BrokenImage,
                    null,
                    tint = if (onDark) Color.White else MaterialTheme.colorScheme.onSurfaceVariant
                )
                Text(
                    "Slike ni bilo mogoče naložiti",
                    color = if (onDark) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                    textAlign = TextAlign.Center
                )
                Text(
                    "Poskusi znova",
                    color = if (onDark) Color.White else MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    )
}

/** Image loaded from a plain URL, without booth photo cache keys. */
@Composable
fun RemoteImage(
    url: String,
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Crop,
    contentDescription: String? = null
) {
    val context = LocalContext.current
    // Uses Coil's default caching from the URL, and shows nothing while loading.
    SubcomposeAsyncImage(
        model = ImageRequest.Builder(context).data(url).crossfade(true).build(),
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = scale,
        loading = {},
        error = {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surfaceContainerHighest),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Default.BrokenImage,
                    null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    )
}
