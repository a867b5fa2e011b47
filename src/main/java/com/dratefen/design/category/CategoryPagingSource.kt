/*
 * Loads one category's media list page by page for Paging and parses each JSON response into a
 * MediaListResponse. Items whose ids are already in a caller-owned set are dropped, so repeats
 * across pages appear once, and a refresh empties that set first. Paging runs forward only: it
 * starts at page 1, gives no previous key and stops at the server's page count. Failed requests
 * are logged, rethrown and returned as load errors.
 */
package com.dratefen.design.category

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.google.gson.Gson
import com.dratefen.core.beans.MediaItem
import com.dratefen.core.beans.MediaListResponse
import com.dratefen.klibs.database.NodeConfigHelper
import com.dratefen.klibs.http.KtorClient
import com.dratefen.klibs.loge
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.takeFrom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CategoryPagingSource(
    private val typeId: Int,
    private val loadedVodIds: MutableSet<String>
) : PagingSource<Int, MediaItem>() {

    /**
     * Every page has a null prevKey, so the key comes from nextKey minus one. An anchor on page 3
     * (nextKey 4) refreshes from page 3. On the last page nextKey is null, which yields null, so
     * load restarts at page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, MediaItem>): Int? {
        return state.anchorPosition?.let { anchor ->
            state.closestPageToPosition(anchor)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchor)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MediaItem> {
        val pageNumber = params.key ?: 1
        return try {
            // Fetch network data
            val response = fetchResponse(
                url = NodeConfigHelper.getBaseUrl(),
                params = mapOf(
                    "ac" to "detail",
                    "t" to "$typeId",
                    "pg" to "$pageNumber"
                )
            )
            // Skip items already delivered by earlier pages
            val allItems = response.list ?: emptyList()
            // The set outlives this source and is shared with later ones; a refresh starts a new list,
            // so it starts the set again. A later page may still come back short or empty.
            if (params is LoadParams.Refresh) loadedVodIds.clear()
            val newItems = allItems.filter { it.vod_id !in loadedVodIds }
            loadedVodIds.addAll(newItems.map { it.vod_id })

            // With pagecount 5, page 5 gets no next key and paging ends. A pagecount of 0 also
            // ends paging after page 1.
            val nextKey = if (pageNumber >= response.pagecount) {
                null
            } else {
                pageNumber + 1
            }

            LoadResult.Page(
                data = newItems,
                prevKey = null,
                nextKey = nextKey
            )
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    private suspend fun fetchResponse(url: String, params: Map<String, String>): MediaListResponse {
        return withContext(Dispatchers.IO) {
            try {
                val response = KtorClient.client.get {
                    url {
                        takeFrom(url)
                        params.forEach { (key, value) -> parameters.append(key, value) }
                    }
                }

                Gson().fromJson(response.bodyAsText(), MediaListResponse::class.java)
            } catch (e: Exception) {
                // Rethrowing lets load turn the failure into LoadResult.Error instead of returning
                // a page.
                loge("Request failed for $url: ${e.message}")
                throw e
            }
        }
    }
}
