/*
 * Stores a few app-wide boolean switches in the private "app_config_key" SharedPreferences file,
 * with each setter paired with a getter on the same key. Writes use apply, so they reach disk
 * asynchronously.
 */
package com.dratefen.klibs

import android.content.Context
import android.content.SharedPreferences

import com.dratefen.klibs.base.BaseApplication

object SPUtil {
    private const val Key_AppConfig = "app_config_key"
    private const val Key_AutoBootRun = "auto_boot_run"
    private const val Key_First_Run = "first_run"
    private const val Key_Auto_Tv = "auto_tv"

    fun saveAutoBootRun(autoBootRun: Boolean) {
        sharedPreference.edit().putBoolean(Key_AutoBootRun, autoBootRun).apply()
    }

    /**
     * Boot autostart stays on until it is saved as false.
     */
    fun getAutoBootRun(): Boolean {
        return sharedPreference.getBoolean(Key_AutoBootRun, true)
    }
    fun saveAutoTv(autoTv: Boolean) {
        sharedPreference.edit().putBoolean(Key_Auto_Tv, autoTv).apply()
    }
    fun getAutoTv(): Boolean {
        return sharedPreference.getBoolean(Key_Auto_Tv, false)
    }
    fun isFirstRun(): Boolean {
        return sharedPreference.getBoolean(Key_First_Run, true)
    }
    fun saveFirstRun(isFirstRun: Boolean) {
        sharedPreference.edit().putBoolean(Key_First_Run, isFirstRun).apply()
    }

    /**
     * Looked up afresh on each access through BaseApplication.instance, so any call made before
     * BaseApplication.onCreate fails on the uninitialised lateinit.
     */
    val sharedPreference: SharedPreferences
        get() = BaseApplication.instance
            .getSharedPreferences(Key_AppConfig, Context.MODE_PRIVATE)
}
