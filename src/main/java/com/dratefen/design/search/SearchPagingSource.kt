/*
 * Loads search results one page at a time for Paging, keyed by page numbers that start at 1. Each
 * load sends the keyword and page number as query parameters to the base URL from
 * NodeConfigHelper, parses the JSON body with Gson into a MediaListResponse, and takes the next
 * key from its page count. Loading only goes forward, because every page has a null previous key.
 */
package com.dratefen.design.search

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

class SearchPagingSource(private val word: String?) : PagingSource<Int, MediaItem>() {

    override fun getRefreshKey(state: PagingState<Int, MediaItem>): Int? {
        // Since prevKey is always null, this falls back to nextKey minus one: an anchor in a page
        // whose nextKey is 4 refreshes from page 3, and the last page gives null, so refresh
        // restarts at page 1.
        return state.anchorPosition?.let { anchor ->
            state.closestPageToPosition(anchor)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchor)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, MediaItem> {
        // A null or blank keyword fails the load before any request is made.
        if (word.isNullOrBlank()) {
            return LoadResult.Error(Exception("关键词不能为空"))
        }
        val page = params.key ?: 1

        return try {
            val baseUrl = NodeConfigHelper.getBaseUrl()
            val queryParams = mapOf("ac" to "detail", "wd" to word, "pg" to page.toString())
            val response = withContext(Dispatchers.IO) {
                try {
                    val httpResponse = KtorClient.client.get {
                        url {
                            takeFrom(baseUrl)
                            queryParams.forEach { (key, value) ->
                                parameters.append(key, value)
                            }
                        }
                    }
                    val jsonString = httpResponse.bodyAsText()
                    val gson = Gson()
                    gson.fromJson(jsonString, MediaListResponse::class.java)
                } catch (e: Exception) {
                    loge("Request failed for $baseUrl: ${e.message}")
                    // Rethrowing lets the outer catch turn the failure into LoadResult.Error after
                    // it is logged.
                    throw e
                }
            }

            val data = response.list ?: emptyList()
            // For example, page 3 with pagecount 5 gives key 4, while a pagecount of 3 or 0 ends
            // paging.
            val nextKey = if (page >= response.pagecount) null else page + 1
            LoadResult.Page(
                data = data,
                prevKey = null,
                nextKey = nextKey
            )
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }
}
