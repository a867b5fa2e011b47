/*
 * Tests SearchScreenContent by typing a word and sending the IME action. It also tests
 * SearchPagingSource directly for its pages, the end of results and a blank word. A node is saved
 * first so that requests reach the stub API. The pages hold 20 and then 8 matches for "o", and the
 * second page's null next key ends the list.
 */
package com.dratefen.design.search

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.paging.PagingSource
import com.dratefen.StubServerRule
import com.dratefen.kui.theme.KMaterialTheme
import com.dratefen.useStubNode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SearchScreenContentTest {
    @get:Rule(order = 0)
    val server = StubServerRule()

    @get:Rule(order = 1)
    val rule = createComposeRule()

    /**
     * Saves the node, composes the screen, types into the only text field and submits it with the
     * IME action.
     */
    private fun search(word: String) {
        useStubNode()
        rule.setContent { KMaterialTheme { SearchScreenContent(onBackPress = {}, onItemClick = {}) } }
        rule.onNode(hasSetTextAction()).performTextInput(word)
        rule.onNode(hasSetTextAction()).performImeAction()
    }

    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text), 20_000)

    @Test
    fun findsTheVideosWhoseNamesHoldTheWord() {
        search("o")
        waitFor("Golden Lantern")
    }

    @Test
    fun resultsGoOnOverPagesUntilThePageCount() = runBlocking {
        useStubNode()
        val first = SearchPagingSource("o").load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page
        // Page 1 is full at 20 videos, and every name holds "o" in any case.
        assertEquals(20, first.data.size)
        assertTrue(first.data.all { it.vod_name.contains("o", ignoreCase = true) })
        val second = SearchPagingSource("o").load(PagingSource.LoadParams.Append(2, 20, false)) as PagingSource.LoadResult.Page
        // Page 2 holds the remaining 8 of 28 matches and ends the list.
        assertEquals(8, second.data.size)
        assertEquals(null, second.nextKey)
    }

    @Test
    fun aWordThatMatchesNothingShowsTheNoDataText() {
        search("zzz")
        // A word with no match shows the no-data text rather than an empty list.
        waitFor("未找到相关内容")
    }

    @Test
    fun aBlankWordIsAnErrorWithoutARequest() = runBlocking {
        // A word of only spaces counts as blank, and no node is saved, so only the check on the
        // word runs.
        val result = SearchPagingSource("  ").load(PagingSource.LoadParams.Refresh(null, 20, false))
        assertTrue(result is PagingSource.LoadResult.Error)
        assertEquals("关键词不能为空", (result as PagingSource.LoadResult.Error).throwable.message)
    }
}
