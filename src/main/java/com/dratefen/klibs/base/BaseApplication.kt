/*
 * Sets up process-wide services at startup and supplies Coil's app-wide image loader. onCreate
 * publishes the instance that SPUtil and ToastUtils read and resets private mode. It then plants a
 * Timber debug tree, opens the database, registers the lifecycle observer, and starts analytics
 * and Bugly crash reporting.
 */
package com.dratefen.klibs.base

import android.app.Application
import android.util.Log

import androidx.lifecycle.ProcessLifecycleOwner

import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.request.CachePolicy
import coil.util.Logger

import com.dratefen.klibs.AnalyticsUtil
import com.dratefen.core.AppCache
import com.dratefen.klibs.SPUtil
import com.dratefen.klibs.database.AppDatabase
import com.dratefen.klibs.http.KHttpClient
import com.tencent.bugly.crashreport.CrashReport

import timber.log.Timber

open class BaseApplication : Application(), ImageLoaderFactory {
    lateinit var imageLoader: ImageLoader

    companion object {
        lateinit var instance: BaseApplication
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before anything else so that helpers reaching BaseApplication.instance work
        // during the setup that follows.
        instance = this
        AppCache.isPrivateMode = false
        Timber.plant(Timber.DebugTree())
        AppDatabase.getDatabase(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver())
        AnalyticsUtil.init(this)
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
    }

    fun isAutoBootRun() = SPUtil.getAutoBootRun()

    override fun newImageLoader(): ImageLoader {
        // Reuses the stored loader when one has been assigned; otherwise builds a new one with
        // disk caching over the shared Coil OkHttp client.
        if (this::imageLoader.isInitialized) {
            return imageLoader
        }
        return ImageLoader.Builder(this)
            .diskCachePolicy(CachePolicy.ENABLED)
            .okHttpClient(KHttpClient.getCoilOkHttpClient())
            .logger(object : Logger {
                override var level: Int
                    get() = Log.ERROR
                    set(value) {}
                override fun log(tag: String, priority: Int, message: String?, throwable: Throwable?) {
                    //禁用Log
                }
            })
            .build()
    }
}
