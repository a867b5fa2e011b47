/*
 * Hides media whose type_name matches the node config's blockTypeName, applied to plain items,
 * history entries and category trees. Each filter acts only on television while
 * AppCache.isPrivateMode is off. In any other case, or when no block list is configured, the
 * receiver list itself is returned.
 */
package com.dratefen.klibs

import com.dratefen.core.AppCache
import com.dratefen.core.beans.MediaHistoryInfo
import com.dratefen.core.beans.MediaItem
import com.dratefen.klibs.database.Category
import com.dratefen.klibs.database.NodeConfigHelper

fun List<MediaItem>.mediaPrivateFilter(): List<MediaItem> {
    return if (isTelevision() && !AppCache.isPrivateMode) {
        val mediaNodeSource = NodeConfigHelper.getMediaNodeSource()
        val blockTypeName = mediaNodeSource?.blockTypeName
        if (!blockTypeName.isNullOrEmpty()) {
            filter {
                !blockTypeName.contains(it.type_name)
            }
        } else this
    } else this
}
fun List<MediaHistoryInfo>.historyPrivateFilter(): List<MediaHistoryInfo> {
    return if (isTelevision() && !AppCache.isPrivateMode) {
        val mediaNodeSource = NodeConfigHelper.getMediaNodeSource()
        val blockTypeName = mediaNodeSource?.blockTypeName
        if (!blockTypeName.isNullOrEmpty()) {
            filter {
                val item = it.mediaItem
                !blockTypeName.contains(item?.type_name)
            }
        } else this
    } else this
}
fun List<Category>.categoryPrivateFilter(): List<Category> {
    return if (isTelevision() && !AppCache.isPrivateMode) {
        val mediaNodeSource = NodeConfigHelper.getMediaNodeSource()
        val blockTypeName = mediaNodeSource?.blockTypeName
        if (!blockTypeName.isNullOrEmpty()) {
            // Only top-level categories are filtered here, and the loop below prunes their
            // children one level deep.
            val keptCategories = filter { !blockTypeName.contains(it.type_name) }
            for (category in keptCategories) {
                val keptChildren = category.children?.filter {
                    !blockTypeName.contains(it.type_name)
                }
                // The new child list is written back onto the same Category objects the receiver
                // holds, so the caller's originals change too; null children stay null.
                category.children = keptChildren?.toMutableList()
            }
            keptCategories
        } else this
    } else this
}
