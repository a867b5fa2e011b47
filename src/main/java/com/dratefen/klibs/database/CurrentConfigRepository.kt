/*
 * Holds one CurrentConfig and one TVSource in memory, backed by Gson JSON strings in a private
 * SharedPreferences file. Each getter returns the cached object first; otherwise it parses the
 * stored string and caches the result. A parse failure returns null and leaves the stored text in
 * place, so later calls parse it again. Saving a config also stores its own tvSource, but only
 * while no source is saved yet.
 */
package com.dratefen.klibs.database

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.dratefen.core.beans.CurrentConfig
import com.dratefen.core.beans.TVSource
import com.dratefen.klibs.base.BaseApplication

object CurrentConfigRepository {

    /**
     * This value serves both as the preferences file name and as the key for the config JSON.
     */
    private const val key_save = "current_config"
    private const val key_tv_source_url = "tv_source_url"

    /**
     * Stays null until a getter parses stored JSON or a save sets it; after that, the preferences
     * are no longer read for this value.
     */
    private var currentConfig: CurrentConfig? = null

    private var tvSource: TVSource? = null


    fun getTvSource(): TVSource? {

        if (tvSource != null) {
            return tvSource
        }
        val saved = getSharedPreference().getString(key_tv_source_url, null)
        if (saved != null) {
            // On failure tvSource stays null, so the next call retries the same saved string.
            return try {
                tvSource = Gson().fromJson(saved, TVSource::class.java)
                tvSource
            } catch (exp: Exception) {
                null
            }

        }
        return null
    }


    fun saveTvSource(tvSource: TVSource) {
        this.tvSource = tvSource
        getSharedPreference().edit().putString(key_tv_source_url, Gson().toJson(tvSource)).apply()
    }


    fun getBaseApiUrl(): String {
        return getCurrentConfig()?.baseApiUrl ?: "https://www.baidu.com/"
    }

    fun getCurrentConfig(): CurrentConfig? {
        if (currentConfig != null) {
            return currentConfig
        }
        val saved = getSharedPreference().getString(key_save, null)
        if (saved != null) {
            try {
                currentConfig = Gson().fromJson(
                    saved,
                    CurrentConfig::class.java
                )
                return currentConfig
            } catch (exp: Exception) {
                // The catch value is discarded, so a parse failure falls through to the final
                // return null.
                null
            }
        }
        return null

    }


    fun saveCurrentConfig(config: CurrentConfig) {
        this.currentConfig = config
        // commit writes synchronously, while saveTvSource uses apply, which writes in the
        // background.
        getSharedPreference().edit().putString(key_save, Gson().toJson(config)).commit()

        // A source already saved by the user is never overwritten by the one bundled in the
        // config.
        if (getTvSource() == null && config.tvSource != null) {
            //保存自带的直播源
            saveTvSource(currentConfig!!.tvSource!!)
        }
    }


    private fun getSharedPreference(): SharedPreferences = BaseApplication.instance
        .getSharedPreferences(key_save, Context.MODE_PRIVATE)

}
