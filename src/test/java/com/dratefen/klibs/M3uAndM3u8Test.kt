/*
 * Covers three playlist paths. The first rebuilds an HLS media playlist without ad segments. The
 * second fetches a master playlist through KtorClient from a local server that answers in brotli
 * when the request allows it. The third groups an M3U channel list. The first test saves a node
 * config whose source supplies the ad rule for rebuildM3u8 to apply.
 */
package com.dratefen.klibs

import com.dratefen.core.beans.CurrentNodeConfig
import com.dratefen.core.beans.NodeConfig
import com.dratefen.core.beans.PlaySourcesItem
import com.dratefen.klibs.database.NodeConfigHelper
import com.dratefen.klibs.http.KtorClient
import com.dratefen.klibs.http.M3U8Parser
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class M3uAndM3u8Test {
    /**
     * Each number n becomes a 4-second segment named video plus n padded to six digits, so 900
     * gives video000900.ts.
     */
    private fun playlist(numbers: List<Int>) = buildString {
        append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n")
        numbers.forEach { append("#EXTINF:4.0,\nvideo%06d.ts\n".format(it)) }
        append("#EXT-X-ENDLIST\n")
    }

    @Test
    fun dropsARunOfSegmentsWhoseNumberingJumpsAndWhatTheNodeRuleMatches() {
        val source = PlaySourcesItem(url = "http://api.example/a/", blockAdsRule = listOf("#EXT-X-DISCONTINUITY\\n"))
        NodeConfigHelper.saveNodeConfig(CurrentNodeConfig("http://node.example/", 0, 0, NodeConfig(sources = arrayListOf(source))))
        // Segments 0 to 11, then a run of four that jumps to 900 to 903, then 12 to 23.
        val numbers = (0..11) + (900..903) + (12..23)
        // The DISCONTINUITY tag goes after video000900.ts, giving the node rule a line to match.
        val content = playlist(numbers).replace("video000900.ts\n", "video000900.ts\n#EXT-X-DISCONTINUITY\n")
        val rebuilt = M3U8Parser.rebuildM3u8(content)
        // The whole jumped run and the tag are gone, while the segments on either side stay.
        assertFalse(rebuilt.contains("video000900.ts") || rebuilt.contains("video000903.ts"))
        assertFalse(rebuilt.contains("DISCONTINUITY"))
        assertTrue(rebuilt.contains("video000011.ts") && rebuilt.contains("video000012.ts") && rebuilt.contains("video000023.ts"))

        val plain = playlist((0..24).toList())
        // With an unbroken run from 0 to 24, nothing is dropped; the output equals the input
        // without its final newline.
        assertEquals(plain.trim(), M3U8Parser.rebuildM3u8(plain))
    }

    @Test
    fun aMasterPlaylistServedWithTheAdvertisedEncodingComesBackWhole() {
        // Ten variants with bandwidths from 1000 to 10000; a master playlist has no segments to
        // drop.
        val master = "#EXTM3U\n" + (1..10).joinToString("") { "#EXT-X-STREAM-INF:BANDWIDTH=${it}000\nv$it/index.m3u8\n" }
        var requests = 0
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                requests++
                var body = master.toByteArray()
                // Brotli is sent only when Accept-Encoding names br. A missing header reads as
                // empty and gets the plain body.
                if (exchange.requestHeaders.getFirst("Accept-Encoding").orEmpty().contains("br")) {
                    // One uncompressed brotli meta-block, then the last empty one.
                    val n = body.size - 1
                    body = byteArrayOf((n shl 4).toByte(), (n shr 4).toByte(), (0x10 or (n shr 12)).toByte()) + body + 3.toByte()
                    exchange.responseHeaders.add("Content-Encoding", "br")
                }
                // The declared length is the size of the body actually sent, encoded or not.
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            // The handler is bound to the root path, so the path in the URL does not matter.
            val content = runBlocking { KtorClient.getResponse<String>("http://127.0.0.1:${server.address.port}/master.m3u8") }
            assertEquals(master.trim(), M3U8Parser.rebuildM3u8(content))
            // An answer in an encoding the client has no decoder for would fail and be asked for a second time.
            assertEquals(1, requests)
        } finally {
            // stop(0) closes the server at once, inside finally, so it also runs when an assertion
            // fails.
            server.stop(0)
        }
    }

    @Test
    fun groupsChannelsByGroupTitleInFileOrder() {
        // The margin string holds a blank line between the third entry and its URL.
        val groups = M3uHelper.parseM3u(
            """#EXTM3U
            |#EXTINF:-1 tvg-logo="http://img.example/1.png" group-title="央视",CCTV-1 综合
            |http://live.example/1.m3u8
            |#EXTINF:-1 group-title="卫视",湖南卫视
            |http://live.example/2.m3u8
            |#EXTINF:-1 tvg-logo="http://img.example/3.png" group-title="央视",CCTV-2
            |
            |http://live.example/3.m3u8
            |""".trimMargin()
        )
        // Groups keep first-seen order, 央视 then 卫视, and the later 央视 entry joins the first group.
        assertEquals(listOf("央视", "卫视"), groups.keys.toList())
        assertEquals(listOf("CCTV-1 综合", "CCTV-2"), groups["央视"]?.map { it.name })
        assertEquals("http://img.example/1.png", groups["央视"]?.first()?.logoUrl)
        // The last 央视 entry still gets its URL across the blank line.
        assertEquals("http://live.example/3.m3u8", groups["央视"]?.last()?.url)
        // An entry without tvg-logo gives a null logoUrl.
        assertEquals(null, groups["卫视"]?.first()?.logoUrl)
    }
}
