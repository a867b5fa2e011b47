/*
 * Shows a focusable list of play sources for one node config, either its TV sources or its media
 * sources depending on isTvSourceNode, and lets the user switch to one. Each row compares its URL
 * with the current one from NodeConfigHelper to decide whether to show the selected state and a
 * check mark. A click writes the row index into the stored CurrentNodeConfig, closes the matching
 * dialog through the passed MutableState, shows a toast and logs an analytics event. After the
 * list is composed, a one-time effect moves focus to the first row.
 */
package com.dratefen.design.settings

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dratefen.core.beans.CurrentNodeConfig
import com.dratefen.core.beans.NodeConfig
import com.dratefen.core.beans.PlaySourcesItem
import com.dratefen.core.beans.TVSource
import com.dratefen.design.R
import com.dratefen.klibs.AnalyticsUtil
import com.dratefen.klibs.database.NodeConfigHelper
import com.dratefen.klibs.showToast
import com.dratefen.kui.KIcon
import com.dratefen.kui.KListItem
import com.dratefen.kui.KText

@Composable
fun PlaySourcesListContent(
    configUrl: String,
    isTvSourceNode: Boolean,
    nodeConfig: NodeConfig,
    showConfigModel: MutableState<Boolean>,
    showTVConfigModel: MutableState<Boolean>
) {
    val context = LocalContext.current

    // Only the first row and the LaunchedEffect below use this requester; every other row gets a
    // new FocusRequester each time it recomposes.
    val itemFocusRequester = remember { FocusRequester() }
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .focusGroup(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        // The header is a centred title, then a transparent 10dp divider that only adds space
        // before the rows.
        item {
            KText(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(R.string.settings_play_source_title),
                textAlign = TextAlign.Center
            )
            HorizontalDivider(thickness = 10.dp, color = Color.Transparent)
        }

        // Source list
        val sourceList: List<Any> = if (isTvSourceNode) nodeConfig.tvSources else nodeConfig.sources
        itemsIndexed(sourceList) { index, item ->
            key(index) {
                val url = if (isTvSourceNode) (item as TVSource).m3uUrl else (item as PlaySourcesItem).url
                val name = if (isTvSourceNode) (item as TVSource).name else (item as PlaySourcesItem).name

                // The current URL is read while the row composes, so the check mark changes only
                // when the row recomposes.
                val currentUrl = if (isTvSourceNode) NodeConfigHelper.getNodeTvSource()?.m3uUrl else NodeConfigHelper.getBaseUrl()
                val activate = url == currentUrl

                // Blocked TV sources get a "* " prefix in the headline; media rows never get a
                // prefix.
                val label = if (isTvSourceNode && (item as TVSource).block) "* " else ""

                KListItem(
                    modifier = Modifier.focusRequester(if (index == 0) itemFocusRequester else FocusRequester()),
                    selected = activate,
                    onClick = {
                        val currentConfig = NodeConfigHelper.getNodeConfig()
                        if (item is TVSource) {
                            // The stored config is changed in place only when it belongs to this
                            // same node URL. Otherwise a new one is saved with the other index
                            // reset; for example, picking TV row 3 on another node saves
                            // tvSourceIndex 3 and mediaSourceIndex 0.
                            if (NodeConfigHelper.getNodeUrl() == configUrl && currentConfig != null) {
                                currentConfig.tvSourceIndex = index
                                NodeConfigHelper.saveNodeConfig(currentConfig)
                            } else {
                                NodeConfigHelper.saveNodeConfig(
                                    CurrentNodeConfig(
                                        nodeConfigUrl = configUrl,
                                        mediaSourceIndex = 0,
                                        tvSourceIndex = index,
                                        nodeConfig = nodeConfig
                                    )
                                )
                            }
                            // Only the TV dialog flag is cleared here, and onNodeChanged is not
                            // called for TV switches.
                            showTVConfigModel.value = false
                            context.getString(R.string.settings_play_switch_success).showToast()
                            item.m3uUrl?.let {
                                AnalyticsUtil.onEvent("TvNodeChange", mapOf("tv_source" to it))
                            }
                        } else {
                            // This mirrors the TV branch: the stored tvSourceIndex is kept for the
                            // same node and reset to 0 for a new one.
                            if (NodeConfigHelper.getNodeUrl() == configUrl && currentConfig != null) {
                                currentConfig.mediaSourceIndex = index
                                NodeConfigHelper.saveNodeConfig(currentConfig)
                            } else {
                                NodeConfigHelper.saveNodeConfig(
                                    CurrentNodeConfig(
                                        nodeConfigUrl = configUrl,
                                        mediaSourceIndex = index,
                                        tvSourceIndex = 0,
                                        nodeConfig = nodeConfig
                                    )
                                )
                            }
                            // The helper is notified after the save, so anything it triggers sees
                            // the new media index.
                            NodeConfigHelper.onNodeChanged()
                            showConfigModel.value = false
                            context.getString(R.string.settings_play_switch_success).showToast()
                            if (item is PlaySourcesItem) {
                                // The analytics event is logged only when the chosen source has a
                                // non-null URL.
                                item.url?.let {
                                    AnalyticsUtil.onEvent("MediaNodeChange", mapOf("media_source" to it))
                                }
                            }
                        }
                    },
                    headlineContent = { KText(text = label + (name ?: "")) },
                    trailingContent = {
                        if (activate) KIcon(imageVector = Icons.Default.Check)
                    },
                    supportingContent = { if (!isTvSourceNode) KText(text = (item as PlaySourcesItem).desc ?: "") })
                HorizontalDivider(thickness = 1.dp)
            }
        }
    }

    // The Unit key makes this run once, when the content enters composition. requestFocus throws
    // if the first row's requester is not attached, for example when the list is empty; that case
    // is caught and only printed, so the screen still opens.
    LaunchedEffect(key1 = Unit) {
        try {
            itemFocusRequester.requestFocus()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
