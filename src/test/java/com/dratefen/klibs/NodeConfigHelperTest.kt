/*
 * Checks what NodeConfigHelper reads back after saveNodeConfig. The config has two media sources,
 * the first without a trailing slash, and two TV sources. The assertions show CurrentNodeConfig
 * taking the node URL, then the media source index, then the TV source index.
 */
package com.dratefen.klibs

import com.dratefen.core.beans.CurrentNodeConfig
import com.dratefen.core.beans.NodeConfig
import com.dratefen.core.beans.PlaySourcesItem
import com.dratefen.core.beans.TVSource
import com.dratefen.klibs.database.NodeConfigHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NodeConfigHelperTest {
    private val nodeConfig = NodeConfig(
        sources = arrayListOf(PlaySourcesItem(name = "A", url = "http://api.example/a"), PlaySourcesItem(name = "B", url = "http://api.example/b/")),
        tvSources = listOf(TVSource("tv1", "http://api.example/tv1.m3u"), TVSource("tv2", "http://api.example/tv2.m3u")),
    )

    @Test
    fun savesTheChosenSourcesAndAddsTheSlashToTheBaseUrl() {
        NodeConfigHelper.saveNodeConfig(CurrentNodeConfig("http://node.example/", 0, 1, nodeConfig))
        // Source A's URL has no slash and comes back with one added; source B already ends in one
        // and comes back unchanged.
        assertEquals("http://api.example/a/", NodeConfigHelper.getBaseUrl())
        assertEquals("A", NodeConfigHelper.getMediaNodeSource()?.name)
        assertEquals("tv2", NodeConfigHelper.getNodeTvSource()?.name)
        assertEquals("http://node.example/", NodeConfigHelper.getNodeConfig()?.nodeConfigUrl)
        assertEquals("http://node.example/", NodeConfigHelper.getNodeUrl())
        // Saving again replaces the node URL that getNodeUrl returns.
        NodeConfigHelper.saveNodeConfig(CurrentNodeConfig("http://other-node.example/", 0, 1, nodeConfig))
        assertEquals("http://other-node.example/", NodeConfigHelper.getNodeUrl())
    }

    @Test
    fun anIndexOutOfRangeFallsBackToTheFirst() {
        // TV index 5 with only two TV sources falls back to tv1, while media index 1 is in range
        // and picks B.
        NodeConfigHelper.saveNodeConfig(CurrentNodeConfig("http://node.example/", 1, 5, nodeConfig))
        assertEquals("http://api.example/b/", NodeConfigHelper.getBaseUrl())
        assertEquals("B", NodeConfigHelper.getMediaNodeSource()?.name)
        assertEquals("tv1", NodeConfigHelper.getNodeTvSource()?.name)
        // Media index 5 falls back to A, the first source.
        NodeConfigHelper.saveNodeConfig(CurrentNodeConfig("http://node.example/", 5, 0, nodeConfig))
        assertEquals("http://api.example/a/", NodeConfigHelper.getBaseUrl())
        assertEquals("A", NodeConfigHelper.getMediaNodeSource()?.name)
    }
}
