/*
 * Strips ad lines from M3U8 text using configured regex rules, then drops media segments whose
 * numbering breaks the sequence. rebuildM3u8 passes only larger playlists with the #EXTM3U header
 * to filter, which returns the input text unchanged unless it removed a segment.
 */
package com.dratefen.klibs.http

import com.dratefen.klibs.loge
import com.dratefen.klibs.database.NodeConfigHelper
import io.lindstrom.m3u8.model.MediaPlaylist
import io.lindstrom.m3u8.parser.MediaPlaylistParser
import io.lindstrom.m3u8.parser.ParsingMode
import kotlin.math.abs

object M3U8Parser {

  fun rebuildM3u8(m3u8Content: String): String {
    // 先移除广告
    var m3u8Content = m3u8Content.trim()
    // Each rule removes all of its matches; with no node source or rule list, this step is
    // skipped.
    NodeConfigHelper.getMediaNodeSource()?.blockAdsRule?.forEach {
      val regex = Regex(it)
      m3u8Content = regex.replace(m3u8Content) { "" }
    }

    // 是否需要过滤
    if (!m3u8Content.startsWith("#EXTM3U")) return m3u8Content
    if (m3u8Content.split("\n").size < 20) return m3u8Content

    return try {
      val playlist = MediaPlaylistParser(ParsingMode.LENIENT).readPlaylist(m3u8Content)
      filter(m3u8Content, playlist)
    } catch (e: Exception) {
      e.printStackTrace()
      m3u8Content
    }
  }

  private fun filter(
    content: String,
    playlist: MediaPlaylist
  ): String {
    // 基础校验
    if (playlist.mediaSegments().size < 20) return content
    val firstUri = playlist.mediaSegments().first().uri()
    // 取文件名（去掉 .ts 和 _ 之后的部分）末尾六位作为序号
    val segmentName = firstUri.substringBefore(".ts").substringBefore("_")
    if (segmentName.length < 6) return content
    val key = segmentName.substring(segmentName.length - 6, segmentName.length)
    // Only playlists whose first segment name ends in 000000 or 000001 are filtered.
    if (key != "000000" && key != "000001") return content

    // 保存新的片段集合
    val newSegments = playlist.mediaSegments().toMutableList()

    // 开始过滤
    var preI = 0L

    playlist.mediaSegments().forEach {
      val uri = it.uri()
      val segmentName = uri.substringBefore(".ts").substringBefore("_")
      val i = try {
        val key = segmentName.substring(segmentName.length - 6, segmentName.length)
        key.toLong()
      } catch (e: Exception) {
        e.printStackTrace()
        0L
      }

      loge("检查: $segmentName $i $preI")

      // A segment is kept when its number is within 9 of the last kept one, and preI advances only
      // on kept segments: for 000001, 000002, 583921, 000003, the third is removed and 000003 is
      // compared with 2.
      if (abs(i - preI) >= 10) {
        loge("删除: $segmentName")
        newSegments.remove(it)
      } else {
        preI = i
      }
    }

    // 没有修改不需要重组
    if (playlist.mediaSegments().size == newSegments.size) return content

    // 重组数据
    val newPlayList = MediaPlaylist.builder()
      .from(playlist)
      .mediaSegments(newSegments)
      .build()

    return MediaPlaylistParser(ParsingMode.LENIENT).writePlaylistAsString(newPlayList)
  }
}
