/*
 * Lets Room store MediaItem fields as a Gson JSON string and read them back, using one shared Gson
 * instance for both directions.
 */
package com.dratefen.klibs.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dratefen.core.beans.MediaItem

class DbConverters {

    private val gson = Gson()

    // 将MediaItem对象转换为String
    @TypeConverter
    fun fromMediaItem(mediaItem: MediaItem): String {
        return gson.toJson(mediaItem)
    }

    // 将String转换回MediaItem对象
    @TypeConverter
    fun toMediaItem(value: String): MediaItem {
        val type = object : TypeToken<MediaItem>() {}.type
        return gson.fromJson(value, type)
    }
}
