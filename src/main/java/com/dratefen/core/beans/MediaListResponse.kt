/*
 * Carries one page of media items along with a code and paging counts.
 */
package com.dratefen.core.beans

/**
 * The list field may be null, so callers must check it before reading.
 */
data class MediaListResponse(

        val code: Int,
        val total: Long,
        val page: Int,
        val pagecount: Int,
        var list: MutableList<MediaItem>?

)
