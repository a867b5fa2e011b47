package com.dratefen.klibs

import com.dratefen.core.beans.TVChannel

object M3uHelper {
    private val groupRegex = Regex("group-title=\"([^\"]*)\"")
    private val logoRegex = Regex("tvg-logo=\"([^\"]*)\"")

    /**
     * Groups the channels of an m3u text by group-title, groups and channels in file order. An
     * #EXTINF line names the channel after its last comma; the next line that is no comment is its URL.
     */
    fun parseM3u(text: String): Map<String, List<TVChannel>> {
        val groups = LinkedHashMap<String, MutableList<TVChannel>>()
        var info: String? = null
        text.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.forEach { line ->
            if (line.startsWith("#EXTINF")) {
                info = line
            } else if (!line.startsWith("#") && info != null) {
                val extInf = info!!
                val group = groupRegex.find(extInf)?.groupValues?.get(1) ?: ""
                val logo = logoRegex.find(extInf)?.groupValues?.get(1)
                val name = extInf.substringAfterLast(",").trim()
                groups.getOrPut(group) { mutableListOf() }.add(TVChannel(name, group, logo, line))
                info = null
            }
        }
        return groups
    }
}
