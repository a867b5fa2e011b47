package com.dratefen.design.category

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon

/**
 * Shared composable lambdas of the TV category screen.
 */
internal object DrawerContentLambdas {
    /**
     * Search icon.
     */
    internal val searchIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, null)
}
    
    /**
     * 16dp vertical spacer list item.
     */
    internal val spacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(16.dp))
}
}
