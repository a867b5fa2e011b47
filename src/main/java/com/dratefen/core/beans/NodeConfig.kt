/*
 * Holds a key string plus play and TV source lists, all defaulting empty.
 */
package com.dratefen.core.beans

data class NodeConfig(
    var privateKey: String = "",
    var sources: ArrayList<PlaySourcesItem> = ArrayList(),
    val tvSources: List<TVSource> = emptyList(),
)
