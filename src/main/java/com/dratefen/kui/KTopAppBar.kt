/*
 * Builds a screen frame whose layout depends on the device type. On a television it stacks a
 * custom header row, an optional notice and the content in a column. On other devices it uses a
 * Material scaffold with a back-button top bar, and places the notice and content inside the
 * scaffold's padding. The TV header shows the app's icon, the title, caller-supplied actions and a
 * clock. Both paths use the same notice row, shown only for a non-null, non-empty notice.
 */
package com.dratefen.kui

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import androidx.tv.material3.IconButtonDefaults

import com.dratefen.klibs.isTelevision
import com.dratefen.kui.composables.TextClock

@Composable
fun KTopAppBar(
    modifier: Modifier = Modifier,
    title: String? = null,
    notice: String? = null,
    onBackPressed: () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable () -> Unit
) {
    // onBackPressed is used only on the non-TV path, because the TV header has no back button.
    if (isTelevision()) {
        // The caller's modifier goes to the header row, not to this outer column.
        Column(modifier = Modifier.fillMaxSize()) {
            TVTopAppBar(modifier, title, actions)
            if (null != notice && notice.isNotEmpty()) {
                NoticeRow(notice)
            }
            content()
        }
    } else {
        // The padding passed to the content lambda is applied to the column, so the notice and
        // content start below the top bar instead of under it.
        Scaffold(
            topBar = { MobileTopAppBar(modifier, title, onBackPressed, actions) }
        ) { padding ->
            Column(modifier = Modifier
                .fillMaxSize()
                .padding(padding)) {
                if (null != notice && notice.isNotEmpty()) {
                    NoticeRow(notice)
                }
                content()
            }
        }
    }
}

@Composable
fun TVTopAppBar(
    modifier: Modifier = Modifier,
    title: String? = null,
    actions: @Composable RowScope.() -> Unit = {}
) {
    val context = LocalContext.current
    // remember keeps the package-manager lookup from repeating on recomposition. The result stays
    // null if the lookup fails.
    val icon = remember { getAppIcon(context) }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Without an icon the following spacer is skipped too, so the title starts at the row's
        // edge padding.
        if (null != icon) {
            Image(
                icon.toBitmap().asImageBitmap(), null,
                modifier = Modifier
                    .width(IconButtonDefaults.MediumButtonSize)
                    .height(IconButtonDefaults.MediumButtonSize)
            )
            Spacer(
                modifier = Modifier.padding(horizontal = 8.dp)
            )
        }
        if (null != title) {
            androidx.tv.material3.Text(text = title, maxLines = 1)
        }
        // The weighted spacer takes all leftover width, which pushes actions and the clock to the
        // right end.
        Spacer(modifier = Modifier.weight(1f))
        actions()
        Spacer(modifier = Modifier.width(16.dp))
        TextClock()
    }
}

@Composable
fun MobileTopAppBar(
    modifier: Modifier = Modifier,
    title: String? = null,
    onBackPressed: () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {}
) {
    TopAppBar(
        title = {
            if (null != title) {
                // With a null title this slot stays empty, but the bar and back button still
                // appear.
                androidx.compose.material3.Text(title)
            }
        },
        modifier = modifier,
        navigationIcon = { IconButton(onClick = onBackPressed) {
            // The back arrow is always shown. With the default onBackPressed, a tap does nothing.
            KIcon(imageVector = Icons.AutoMirrored.Filled.ArrowBack)
        } },
        actions = actions
    )
}

@Composable
private fun NoticeRow(text: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        KIcon(
            imageVector = Icons.Default.Campaign
        )
        Spacer(Modifier.width(8.dp))
        KText(text = text)
    }
}

/**
 * Returns null when getApplicationIcon throws NameNotFoundException. The exception is only
 * printed, not rethrown.
 */
private fun getAppIcon(context: Context): Drawable? {
    var drawable: Drawable? = null

    try {
        drawable =
            context.packageManager.getApplicationIcon(context.applicationInfo)
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }

    return drawable
}
