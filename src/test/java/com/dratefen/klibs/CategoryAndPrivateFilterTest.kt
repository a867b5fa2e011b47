/*
 * Checks how a Gson-parsed category list becomes a two-level tree, and how the private filters
 * hide blocked types. Before each test, private mode is turned off and a node config is saved. Its
 * one source blocks 伦理 and maps 电影 and 剧集 to child names. Both the by-name tree and the filters
 * use that saved source.
 */
package com.dratefen.klibs

import com.dratefen.core.AppCache
import com.dratefen.core.beans.CurrentNodeConfig
import com.dratefen.core.beans.MediaItem
import com.dratefen.core.beans.NodeConfig
import com.dratefen.core.beans.PlaySourcesItem
import com.dratefen.klibs.database.CategoryList
import com.dratefen.klibs.database.NodeConfigHelper
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class CategoryAndPrivateFilterTest {
    @Before
    fun node() {
        // isPrivateMode is global and one test sets it to true, so it is reset before each test.
        AppCache.isPrivateMode = false
        val source = PlaySourcesItem(
            name = "A", url = "http://api.example/a/", blockTypeName = listOf("伦理"),
            typeConfig = hashMapOf("电影" to listOf("动作片", "伦理"), "剧集" to listOf("国产剧")),
        )
        NodeConfigHelper.saveNodeConfig(CurrentNodeConfig("http://node.example/", 0, 0, NodeConfig(sources = arrayListOf(source))))
    }

    private fun categories(json: String) = Gson().fromJson(json, CategoryList::class.java).getCategoryList()

    /**
     * Type 9 has parent 6, a child of a child. It appears neither at the top nor among the
     * children of 电影 or 剧集.
     */
    private val tree = """{"class":[{"type_id":1,"type_pid":0,"type_name":"电影"},{"type_id":6,"type_pid":1,"type_name":"动作片"},
        {"type_id":7,"type_pid":1,"type_name":"伦理"},{"type_id":2,"type_pid":0,"type_name":"剧集"},{"type_id":9,"type_pid":6,"type_name":"深层"}]}"""

    @Test
    fun buildsTwoLevelsFromParentIdsOrFromTheNodesTypeConfig() {
        val byPid = categories(tree)
        assertEquals(listOf("电影", "剧集"), byPid.map { it.type_name })
        assertEquals(listOf("动作片", "伦理"), byPid[0].children?.map { it.type_name })
        // 剧集 has no children in the data and gets an empty list, not null; null would fail the
        // comparison with 0.
        assertEquals(0, byPid[1].children?.size)

        // With no type_pid, the tree comes from the saved source's typeConfig. Names listed under
        // a top-level name become its children, and 其他, listed nowhere, is dropped.
        val byName = categories("""{"class":[{"type_id":1,"type_name":"电影"},{"type_id":2,"type_name":"剧集"},
            {"type_id":6,"type_name":"动作片"},{"type_id":13,"type_name":"国产剧"},{"type_id":20,"type_name":"其他"}]}""")
        assertEquals(listOf("电影", "剧集"), byName.map { it.type_name })
        assertEquals(listOf("动作片"), byName[0].children?.map { it.type_name })
        assertEquals(listOf("国产剧"), byName[1].children?.map { it.type_name })
    }

    @Test
    @Config(qualifiers = "television")
    fun aTelevisionHidesBlockedTypesUntilPrivateModeIsOn() {
        // Item 2's type is in blockTypeName, so on a television it is filtered out while private
        // mode is off.
        val items = listOf(MediaItem(vod_id = "1", type_name = "动作片"), MediaItem(vod_id = "2", type_name = "伦理"))
        assertEquals(listOf("1"), items.mediaPrivateFilter().map { it.vod_id })
        assertEquals(listOf("动作片"), categories(tree).categoryPrivateFilter()[0].children?.map { it.type_name })
        // Turning private mode on brings back both the blocked item and the blocked category.
        AppCache.isPrivateMode = true
        assertEquals(listOf("1", "2"), items.mediaPrivateFilter().map { it.vod_id })
        assertEquals(2, categories(tree).categoryPrivateFilter()[0].children?.size)
    }

    @Test
    fun aPhoneShowsEverything() {
        val items = listOf(MediaItem(vod_id = "1", type_name = "动作片"), MediaItem(vod_id = "2", type_name = "伦理"))
        assertEquals(2, items.mediaPrivateFilter().size)
        assertEquals(2, categories(tree).categoryPrivateFilter()[0].children?.size)
    }
}
