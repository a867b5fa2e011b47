/*
 * Tests CategoryScreenContent in a bare composition and CategoryPagingSource on its own. The
 * category sits in a mutable state, so a test can hand the same screen another category.
 * navToDetail records the opened video in a field. The paging test shares one set of shown names
 * across sources, so appends skip repeated videos while a refresh starts over.
 */
package com.dratefen.design.category

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import com.dratefen.StubServerRule
import com.dratefen.core.beans.MediaItem
import com.dratefen.klibs.database.Category
import com.dratefen.kui.theme.KMaterialTheme
import com.dratefen.useStubNode
import androidx.paging.PagingSource
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class CategoryScreenContentTest {
    @get:Rule(order = 0)
    val server = StubServerRule()

    @get:Rule(order = 1)
    val rule = createComposeRule()

    /**
     * Movies with three children; Action, the first, is what the screen loads first, and the
     * paging test loads it by the 5 it carries.
     */
    private val movies = Category("Movies", 1, 0, mutableListOf(Category("Action", 5, 1), Category("Comedy", 6, 1), Category("Drama", 7, 1)))
    /**
     * A state object, so assigning a new category recomposes the screen with it.
     */
    private val category = mutableStateOf(movies)
    private var opened: MediaItem? = null

    @Before
    fun show() {
        // The node is saved before composing so the screen's requests go to the stub API.
        useStubNode()
        rule.setContent {
            KMaterialTheme { CategoryScreenContent(category.value, onBackPressed = {}, navToDetail = { opened = it }, navToSearch = {}) }
        }
    }

    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text), 20_000)

    @Test
    fun aPhoneShowsTheChipsAndTheFirstChildsVideosAndOpensAVideo() {
        // Golden Lantern belongs to the first child, which the screen shows before any chip is
        // picked.
        waitFor("Golden Lantern")
        rule.onNodeWithText("Comedy").assertExists()

        rule.onNodeWithText("Comedy").performClick()
        waitFor("Amber Runway")
        rule.onNodeWithText("Amber Runway").performClick()
        rule.waitForIdle()
        // opened is set only by navToDetail, so this proves the click reached it.
        assertEquals("Amber Runway", opened?.vod_name)

        // The same screen given another category: its chips pick its children.
        rule.runOnUiThread { category.value = Category("Series", 2, 0, mutableListOf(Category("Crime Series", 8, 2), Category("Family Series", 9, 2))) }
        rule.waitForIdle()
        waitFor("Quiet Tide")
        rule.onNodeWithText("Family Series").performClick()
        waitFor("Burning Meadow")
    }

    @Test
    fun pagesGoOnUntilThePageCountAndSkipVideosAlreadyShown() = runBlocking {
        val shown = mutableSetOf<String>()
        // A refresh with a null key loads page 1. The server answers with 20 videos even though 60
        // were asked for, and nextKey is 2.
        val first = CategoryPagingSource(5, shown).load(PagingSource.LoadParams.Refresh(null, 60, false)) as PagingSource.LoadResult.Page
        assertEquals(20, first.data.size)
        assertEquals(2, first.nextKey)
        // The same shown set is passed in, so page 2 leaves out any video already on page 1. A
        // null nextKey means the page count is reached.
        val second = CategoryPagingSource(5, shown).load(PagingSource.LoadParams.Append(2, 30, false)) as PagingSource.LoadResult.Page
        assertEquals(listOf("Hollow Letters", "Lonely Mirror", "Paper Parade"), second.data.map { it.vod_name })
        assertEquals(null, second.nextKey)
        val again = CategoryPagingSource(5, shown).load(PagingSource.LoadParams.Refresh(2, 30, false)) as PagingSource.LoadResult.Page
        // A refresh starts a new list, so its page is shown again.
        assertEquals(second.data, again.data)
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    fun aTelevisionDrawerListsTheChildrenAndAPickLoadsThem() {
        waitFor("Golden Lantern")
        // Giving focus to the node showing "C" opens the drawer that lists the children.
        rule.onNodeWithText("C").performSemanticsAction(SemanticsActions.RequestFocus)
        waitFor("Comedy")
        rule.onNode(hasText("Drama")).assertExists()
        rule.onNodeWithText("Comedy").performClick()
        waitFor("Amber Runway")
        // A pick closes the drawer within 5 s, so its Drama entry goes away.
        rule.waitUntilDoesNotExist(hasText("Drama"), 5_000)
    }
}
