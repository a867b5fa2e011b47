/*
 * Lazily builds one shared media3 SimpleCache in a media_cache folder, preferring external cache
 * storage. LRU eviction is capped at 400 MB or half the free space, whichever is smaller.
 * releaseCache frees the cache so that the next getCache call builds a new one.
 */
package com.dratefen.design.composables.player

import android.content.Context
import android.os.StatFs
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

@OptIn(UnstableApi::class)
object MediaCache {
    private var cache: SimpleCache? = null
    private const val CACHE_SIZE_BYTES = 400L * 1024 * 1024 // 400 MB
    fun getCache(context: Context):SimpleCache {
        if (cache != null) {
            return cache!!
        }
        val cacheDir = File(context.externalCacheDir ?: context.cacheDir, "media_cache")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        val availableSpace = getAvailableDiskSpace(cacheDir.absolutePath)
        // With 300 MB free the cap becomes 150 MB; with 2 GB free it stays at 400 MB.
        val safeCacheSize = minOf(CACHE_SIZE_BYTES, availableSpace / 2)
        val leastRecentlyUsedCacheEvictor = LeastRecentlyUsedCacheEvictor(safeCacheSize)
        val databaseProvider = StandaloneDatabaseProvider(context)
        cache = SimpleCache(cacheDir, leastRecentlyUsedCacheEvictor, databaseProvider)
        return cache!!
    }

    /**
     * Run this before building another SimpleCache on the same folder, because media3 allows only
     * one SimpleCache per directory at a time.
     */
    fun releaseCache() {
        cache?.release()
        cache = null
    }

    private fun getAvailableDiskSpace(path: String): Long {
        val stat = StatFs(path)
        return stat.availableBlocksLong * stat.blockSizeLong
    }
}
