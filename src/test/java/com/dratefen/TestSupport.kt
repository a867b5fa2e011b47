package com.dratefen

import androidx.core.content.FileProvider
import com.dratefen.core.AppCache
import com.dratefen.core.beans.CurrentNodeConfig
import com.dratefen.core.beans.NodeConfig
import com.dratefen.core.beans.PlaySourcesItem
import com.dratefen.core.beans.TVSource
import com.dratefen.klibs.base.BaseApplication
import com.dratefen.klibs.database.AppDatabase
import com.dratefen.klibs.database.NodeConfigHelper
import com.sun.net.httpserver.HttpServer
import java.io.File
import org.junit.rules.ExternalResource
import stubserver.StubServer

/**
 * Starts the stub server of stubs/ on port 80, and over TLS on 443, for a test (the hosts file of surefire's
 * argLine points the app's host names at it), with the shipped data changed by [change]; [restart] serves
 * other data.
 */
class StubServerRule(private val change: (String) -> String = { it }) : ExternalResource() {
    private var server: HttpServer? = null
    private var tls: HttpServer? = null

    override fun before() {
        resetAppState()
        restart(change)
    }

    override fun after() = stop()

    fun stop() {
        server?.stop(0)
        tls?.stop(0)
    }

    fun restart(change: (String) -> String) {
        stop()
        val data = File.createTempFile("stub", ".txt").apply {
            writeText(change(File("stubs/stubserver/data.txt").readText()))
            deleteOnExit()
        }
        server = StubServer.start(80, data.path)
        tls = StubServer.startTls(443, data.path)
    }
}

/** Saves the stub node's first media source (and its TV source) as the current node, as the home screen does. */
fun useStubNode() = NodeConfigHelper.saveNodeConfig(
    CurrentNodeConfig(
        "http://node.provider.example/", 0, 0,
        NodeConfig(
            sources = arrayListOf(PlaySourcesItem(name = "Line One", url = "http://api.example/provide/vod/")),
            tvSources = listOf(TVSource("Live TV", "http://tv.example/live/all.m3u")),
        )
    )
)

/** Drops what the app's singletons cached in an earlier test of the same Robolectric sandbox. */
fun resetAppState() {
    listOf("baseUrl", "nodeUrl", "nodeConfig", "mediaSource", "tvSource", "categories").forEach { name ->
        NodeConfigHelper::class.java.getDeclaredField(name).apply { isAccessible = true }.set(NodeConfigHelper, null)
    }
    // The database of this test's application, built as BaseApplication.onCreate builds it.
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    AppDatabase.getDatabase(BaseApplication.instance)
    AppCache.isPrivateMode = false
    AppCache.appConfig = null
    // FileProvider keeps the roots of the first app it served, whose files dir is gone.
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}


