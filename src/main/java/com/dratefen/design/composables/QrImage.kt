/*
 * Shows a centered column with a tip text, a QR image and a warning text. If the app config's
 * qrImage string starts with "http" in any letter case, the image is loaded through Coil with disk
 * caching, and the bundled qr drawable is shown while loading, on error or when the data is null.
 * Otherwise the bundled drawable is drawn directly. Both branches pad the image and cap it at a
 * 600dp square.
 */
package com.dratefen.design.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.dratefen.design.R
import com.dratefen.core.AppCache
import kotlin.text.startsWith

/**
 * Target pixel size handed to the Coil request when decoding the remote QR image.
 */
private const val QR_SIZE = 1200
/**
 * Upper bound on the displayed width and height, shared by the remote and bundled image.
 */
private val QR_DP_SIZE = 600.dp

@Composable
fun QrImage(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(id = R.string.search_qr_tip)
        )
        Spacer(modifier = Modifier.padding(16.dp))
        when {
            AppCache.appConfig?.qrImage?.startsWith("http", true) == true -> {
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .diskCachePolicy(CachePolicy.ENABLED)
                        .data(AppCache.appConfig?.qrImage)
                        .size(QR_SIZE)
                        .crossfade(true)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .sizeIn(maxHeight = QR_DP_SIZE, maxWidth = QR_DP_SIZE),
                    placeholder = painterResource(id = R.drawable.qr),
                    error = painterResource(id = R.drawable.qr),
                    fallback = painterResource(id = R.drawable.qr)
                )
            }

            else -> Image(
                painter = painterResource(id = R.drawable.qr),
                contentDescription = null,
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .sizeIn(maxHeight = QR_DP_SIZE, maxWidth = QR_DP_SIZE))
        }

        Spacer(modifier = Modifier.padding(16.dp))
        Text(
            text = stringResource(id = R.string.search_qr_warning)
        )
    }
}
